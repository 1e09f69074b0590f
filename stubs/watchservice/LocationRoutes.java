/* Stand-in for the watch service: the watch's positions (a report, a day's fixes newest first) and its SIM number (see WatchServer). */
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
        server.route("/v1/device/setModeToEmergency.gz", form -> {
            report(server.watch(form.get("watchId")));
            return WatchServer.ok();
        });
        server.route("/v1/device/info.gz", form -> WatchServer.json(WatchServer.map("phoneIMSI",
                String.valueOf(server.watch(form.get("watchId")).getOrDefault("phoneIMS", "")))));
        server.route("/v1/device/getGpsData.gz", form -> {
            long begin = Long.parseLong(WatchServer.need(form, "beginTime"));
            long end = Long.parseLong(WatchServer.need(form, "endTime"));
            List<Map<String, Object>> day = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> fix : fixes(server.watch(form.get("watchid")))) {
                long time = ((Number) fix.get("calcTime")).longValue();
                if (time >= begin && time <= end) {
                    day.add(fix);
                }
            }
            day.sort((a, b) -> Long.compare(((Number) b.get("calcTime")).longValue(), ((Number) a.get("calcTime")).longValue()));
            return WatchServer.json(day);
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

    static List<Map<String, Object>> fixes(Map<String, Object> watch) {
        return WatchServer.list(watch, "fixes");
    }
}
