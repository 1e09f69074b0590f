/* Stand-in for the watch service: the watch's phone book and its settings (see WatchServer). */
package watchservice;

import java.util.List;
import java.util.Map;
import java.util.Objects;

class ContactRoutes {

    static void register(final WatchServer server) {
        server.route("/v1/device/getCardNumber.gz", form -> WatchServer.json(cards(server.watch(form.get("watchId")))));

        server.route("/v1/device/saveCardNumbers.gz", form -> {
            List<Map<String, Object>> cards = cards(server.watch(form.get("watchId")));
            int total = Integer.parseInt(WatchServer.need(form, "totalnum"));
            cards.clear();
            for (int i = 0; i < total; i++) {
                cards.add(WatchServer.map("cardid", server.newId(), "cardname", form.get("cardname_" + i),
                        "cardnum", form.get("cardnumber_" + i), "cardshortnum", form.get("cardshortname_" + i),
                        "cardtype", Integer.parseInt(form.get("cardtype_" + i)), "cardIsChecked", 0));
            }
            return WatchServer.ok();
        });

        server.route("/v1/device/addCardNumber.gz", form -> {
            List<Map<String, Object>> cards = cards(server.watch(form.get("watchId")));
            cards.add(WatchServer.map("cardid", server.newId(), "cardname", WatchServer.need(form, "cardname"),
                    "cardnum", WatchServer.need(form, "cardnum"), "cardshortnum", form.get("cardshortnum"),
                    "cardtype", Integer.parseInt(WatchServer.need(form, "cardtype")), "cardIsChecked", 0));
            return WatchServer.ok();
        });

        server.route("/v1/device/editCardNumber.gz", form -> {
            Map<String, Object> card = card(cards(server.watch(form.get("watchId"))), form.get("cardid"));
            card.put("cardname", WatchServer.need(form, "cardname"));
            card.put("cardnum", WatchServer.need(form, "cardnum"));
            card.put("cardshortnum", form.get("cardshortnum"));
            card.put("cardtype", Integer.parseInt(WatchServer.need(form, "cardtype")));
            return WatchServer.ok();
        });

        server.route("/v1/device/delCardNumber.gz", form -> {
            List<Map<String, Object>> cards = cards(server.watch(form.get("watchId")));
            cards.remove(card(cards, form.get("cardid")));
            return WatchServer.ok();
        });

        server.route("/v1/device/getSets.gz", form -> WatchServer.json(sets(server.watch(form.get("watchId")))));

        server.route("/v1/device/allowshutdown.gz", form -> set(server, form, "allowshutdown", "allowshutdown"));
        server.route("/v1/device/editAlertmode.gz", form -> set(server, form, "alertmode", "alertmode"));
        server.route("/v1/device/setVolume.gz", form -> set(server, form, "alertvolume", "level"));

        server.route("/v1/device/setmute.gz", form -> {
            Map<String, Object> sets = sets(server.watch(form.get("watchId")));
            sets.put("muteset", WatchServer.map("muteenable", Integer.parseInt(WatchServer.need(form, "muteenable")),
                    "muteweek", Integer.parseInt(WatchServer.need(form, "muteweek")),
                    "mutebegintime", form.get("mutebegintime"), "muteendtime", form.get("muteendtime")));
            return WatchServer.json(sets);
        });

        server.route("/v1/device/setclass.gz", form -> {
            Map<String, Object> sets = sets(server.watch(form.get("watchId")));
            sets.put("classset", WatchServer.map("classenable", Integer.parseInt(WatchServer.need(form, "classenable")),
                    "classweek", Integer.parseInt(WatchServer.need(form, "classweek")),
                    "classmorningbegin", form.get("classmorningbegin"), "classmorningend", form.get("classmorningend"),
                    "classafternoonbegin", form.get("classafternoonbegin"), "classafternoonend", form.get("classafternoonend")));
            return WatchServer.json(sets);
        });

        // The Wi-Fi hotspots the watch sees, from its data ("hotspots": name, mac, rssi), as wifiN_name/mac/rssi.
        server.route("/v1/device/getWifiHotspot.gz", form -> {
            Map<String, Object> reply = WatchServer.map("status", 0);
            List<Map<String, Object>> hotspots = WatchServer.list(server.watch(form.get("watchid")), "hotspots");
            for (int i = 0; i < hotspots.size() && i < 7; i++) {
                reply.put("wifi" + (i + 1) + "_name", hotspots.get(i).get("name"));
                reply.put("wifi" + (i + 1) + "_mac", hotspots.get(i).get("mac"));
                reply.put("wifi" + (i + 1) + "_rssi", hotspots.get(i).get("rssi"));
            }
            reply.put("wifiCount", Math.min(hotspots.size(), 7));
            return WatchServer.json(reply);
        });

        // A Wi-Fi landmark: a name and a place for a Wi-Fi the watch sees; one per first Wi-Fi's MAC.
        server.route("/v1/device/setWifiMark.gz", form -> {
            List<Map<String, Object>> marks = WatchServer.list(server.watch(form.get("watchId")), "wifimarks");
            Map<String, Object> mark = WatchServer.map("wifi_mark_name", WatchServer.need(form, "wifi_mark_name"),
                    "longitude", WatchServer.need(form, "longitude"), "latitude", WatchServer.need(form, "latitude"));
            for (int i = 1; i <= 3; i++) {
                mark.put("wifi" + i + "_mac", form.get("wifi" + i + "_mac"));
                mark.put("wifi" + i + "_name", form.get("wifi" + i + "_name"));
            }
            marks.removeIf(m -> Objects.equals(m.get("wifi1_mac"), mark.get("wifi1_mac")));
            marks.add(mark);
            return WatchServer.ok();
        });
    }

    /** The watch's phone book: cardid, cardname, cardnum, cardshortnum, cardtype (1 SOS, 2 call, 3 monitor). */
    static List<Map<String, Object>> cards(Map<String, Object> watch) {
        return WatchServer.list(watch, "cards");
    }

    private static Map<String, Object> card(List<Map<String, Object>> cards, String cardid) {
        for (Map<String, Object> card : cards) {
            if (card.get("cardid").equals(cardid)) {
                return card;
            }
        }
        throw new WatchServer.Failure(500, "Operate Failed");
    }

    /** The watch's settings, with the keys of the app's DeviceGetSetsEntity; defaults until the app sets them. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> sets(Map<String, Object> watch) {
        Map<String, Object> sets = (Map<String, Object>) watch.get("sets");
        if (sets == null) {
            sets = WatchServer.map("allowshutdown", 0, "alertmode", 3, "alertvolume", 4,
                    "classset", WatchServer.map("classenable", 0, "classweek", 0, "classmorningbegin", "08:00",
                            "classmorningend", "11:00", "classafternoonbegin", "14:00", "classafternoonend", "17:00"),
                    "muteset", WatchServer.map("muteenable", 0, "muteweek", 0, "mutebegintime", "", "muteendtime", ""),
                    "wifiset", WatchServer.map("wifissid", "", "wifipwd", "", "wifimac", ""));
            watch.put("sets", sets);
        }
        return sets;
    }

    private static WatchServer.Reply set(WatchServer server, Map<String, String> form, String key, String field) {
        sets(server.watch(form.get("watchId"))).put(key, Integer.parseInt(WatchServer.need(form, field)));
        return WatchServer.ok();
    }
}
