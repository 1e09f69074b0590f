/* Stand-in for the watch service: the watch's phone book and its settings (see WatchServer). */
package watchservice;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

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
    }

    /** The watch's phone book: cardid, cardname, cardnum, cardshortnum, cardtype (1 SOS, 2 call, 3 monitor). */
    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> cards(Map<String, Object> watch) {
        List<Map<String, Object>> cards = (List<Map<String, Object>>) watch.get("cards");
        if (cards == null) {
            cards = new ArrayList<Map<String, Object>>();
            watch.put("cards", cards);
        }
        return cards;
    }
}
