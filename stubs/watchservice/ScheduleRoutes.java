/* Stand-in for the watch service: the watch's schedules, kept on the watch (see WatchServer). */
package watchservice;

import java.util.List;
import java.util.Map;

class ScheduleRoutes {

    static void register(final WatchServer server) {
        server.route("/v1/device/getschedule.gz", form -> WatchServer.json(schedules(server.watch(form.get("watchId")))));

        server.route("/v1/device/addchedule.gz", form -> {
            List<Map<String, Object>> schedules = schedules(server.watch(form.get("watchId")));
            Map<String, Object> setter = server.user(form.get("userid"));
            Map<String, Object> schedule = WatchServer.map("scheduleid", server.newId(), "schedulestatus", 1,
                    "schedulesetphone", setter.get("phone"), "schedulesetnikname", setter.get("userName"));
            fill(schedule, form);
            schedules.add(schedule);
            return WatchServer.ok();
        });

        server.route("/v1/device/editchedule.gz", form -> {
            Map<String, Object> schedule = find(server, form);
            fill(schedule, form);
            schedule.put("schedulestatus", Integer.parseInt(WatchServer.need(form, "schedulestatus")));
            return WatchServer.ok();
        });

        server.route("/v1/device/operatechedule.gz", form -> {
            find(server, form).put("schedulestatus", Integer.parseInt(WatchServer.need(form, "schedulestatus")));
            return WatchServer.ok();
        });

        server.route("/v1/device/delschedule.gz", form -> {
            schedules(server.watch(form.get("watchId"))).remove(find(server, form));
            return WatchServer.ok();
        });
    }

    /** Sets what the app sends for a schedule: repeat 0/1, content, time, week days (bit1 Sunday ... bit7 Saturday). */
    private static void fill(Map<String, Object> schedule, Map<String, String> form) {
        schedule.put("schedulerepeat", Integer.parseInt(WatchServer.need(form, "schedulerepeat")));
        schedule.put("schedulecontent", WatchServer.need(form, "schedulecontent"));
        schedule.put("scheduletime", WatchServer.need(form, "scheduletime"));
        schedule.put("scheduleweek", Integer.parseInt(WatchServer.need(form, "scheduleweek")));
    }

    /** The watch's schedule named by the form's scheduleid, or a 500 "Schedule not exist". */
    private static Map<String, Object> find(WatchServer server, Map<String, String> form) {
        for (Map<String, Object> schedule : schedules(server.watch(form.get("watchId")))) {
            if (schedule.get("scheduleid").equals(form.get("scheduleid"))) {
                return schedule;
            }
        }
        throw new WatchServer.Failure(500, "Schedule not exist");
    }

    /** The watch's schedules: scheduleid, schedulerepeat, schedulecontent, scheduletime, scheduleweek, schedulestatus, schedulesetphone, schedulesetnikname. */
    static List<Map<String, Object>> schedules(Map<String, Object> watch) {
        return WatchServer.list(watch, "schedules");
    }
}
