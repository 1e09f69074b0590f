/* Stand-in for the watch service: the watch's positions (see WatchServer). */
package watchservice;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class LocationRoutes {

    static void register(final WatchServer server) {
        server.route("/v1/device/pollPositionToServer.gz", form -> {
            report(server.watch(form.get("watchId")));
            return WatchServer.ok();
        });
    }

    /** The watch reports: an online watch's fix from its data, at the current time, newest first. */
    static void report(Map<String, Object> watch) {
        if (((Number) watch.get("online")).intValue() != 1) {
            return;
        }
        fixes(watch).add(0, WatchServer.map("calcTime", System.currentTimeMillis() / 1000,
                "latitude", watch.get("latitude"), "longitude", watch.get("longitude"),
                "electricity", watch.get("electricity"), "gpsQuality", 1));
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> fixes(Map<String, Object> watch) {
        List<Map<String, Object>> fixes = (List<Map<String, Object>>) watch.get("fixes");
        if (fixes == null) {
            fixes = new ArrayList<Map<String, Object>>();
            watch.put("fixes", fixes);
        }
        return fixes;
    }
}
