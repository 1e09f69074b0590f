/* Stand-in for the watch service: the watch list, binding and watch profile paths (see WatchServer). */
package watchservice;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class WatchRoutes {

    static void register(final WatchServer server) {
        server.route("/v1/user/getwatchlistinfo.gz", form -> WatchServer.json(watchList(server, form.get("userid"))));
        // The watch turns off: it goes offline.
        server.route("/v1/device/shutdown.gz", form -> {
            server.watch(form.get("watchId")).put("online", 0);
            return WatchServer.ok();
        });
    }

    /** The watches bound to a user, with the keys of the app's WatchListEntity. */
    static List<Map<String, Object>> watchList(WatchServer server, String userid) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> watch : server.watches.values()) {
            if (server.binders(watch).contains(userid)) {
                list.add(WatchServer.map("watchId", watch.get("watchId"), "owner", watch.get("owner"),
                        "devname", watch.get("devname"), "devsex", watch.get("devsex"),
                        "headImage", watch.get("headImage"), "phoneIMS", watch.get("phoneIMS"),
                        "electricity", watch.get("electricity"), "online", watch.get("online"),
                        "longitude", watch.get("longitude"), "latitude", watch.get("latitude"),
                        "calcTime", String.valueOf(System.currentTimeMillis() / 1000)));
            }
        }
        return list;
    }
}
