/* Stand-in for the watch service: the watch list, binding and watch profile paths, and the watch's steps (see WatchServer). */
package watchservice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

class WatchRoutes {

    /** What a watch keeps through a factory reset: the device itself, as in the data file. */
    static final List<String> DEVICE = Arrays.asList("watchId", "phoneIMS", "latitude", "longitude", "electricity",
            "steps", "online");

    static void register(final WatchServer server) {
        server.route("/v1/user/getwatchlistinfo.gz", form -> WatchServer.json(watchList(server, form.get("userid"))));

        // Who manages the watch: "0" and the manager's phone when another user does, else the asking user.
        server.route("/v1/user/checkwatch.gz", form -> {
            Map<String, Object> user = server.user(form.get("userid"));
            Map<String, Object> watch = server.watch(WatchServer.need(form, "watchId"));
            Object owner = watch.get("owner");
            if (owner != null && !owner.equals(user.get("userid"))) {
                return WatchServer.json(WatchServer.map("owner", "0", "phone", server.user((String) owner).get("phone")));
            }
            return WatchServer.json(WatchServer.map("owner", user.get("userid"), "phone", user.get("phone")));
        });

        // The first binder becomes the manager and sets the password; later binders must give it.
        server.route("/v1/user/addwatch.gz", form -> {
            String userid = (String) server.user(form.get("userid")).get("userid");
            Map<String, Object> watch = server.watch(WatchServer.need(form, "watchId"));
            String pwd = WatchServer.need(form, "pwd");
            if (watch.get("owner") == null || userid.equals(watch.get("owner"))) {
                watch.put("owner", userid);
                watch.put("managerPassword", pwd);
            } else if (!pwd.equals(watch.get("managerPassword"))) {
                throw new WatchServer.Failure(500, "Watch Password error");
            }
            if (!server.binders(watch).contains(userid)) {
                server.binders(watch).add(userid);
            }
            return WatchServer.ok();
        });

        server.route("/v1/device/bind_yb.gz", form -> {
            Map<String, Object> watch = bound(server, form);
            watch.put("phoneIMS", WatchServer.need(form, "szBindSimcar"));
            watch.put("devname", form.get("szNickName"));
            return WatchServer.ok();
        });

        server.route("/v1/user/delwatch.gz", form -> {
            Map<String, Object> watch = bound(server, form);
            server.binders(watch).remove(form.get("userid"));
            if (form.get("userid").equals(watch.get("owner"))) {
                watch.remove("owner");
            }
            return WatchServer.ok();
        });

        server.route("/v1/user/editmywatchdetail.gz", form -> {
            Map<String, Object> watch = bound(server, form);
            watch.put("devname", form.get("nikname"));
            watch.put("devsex", Integer.parseInt(WatchServer.need(form, "devsex")));
            if (form.containsKey("headImage")) {
                watch.put("headImage", form.get("headImage"));
            }
            return WatchServer.ok();
        });

        // The watch turns itself off: it goes offline.
        server.route("/v1/device/shutdown.gz", form -> {
            Map<String, Object> watch = bound(server, form);
            if (((Number) watch.get("online")).intValue() != 1) {
                throw new WatchServer.Failure(500, "Watch offline");
            }
            watch.put("online", 0);
            return WatchServer.ok();
        });

        // Factory reset by the manager (log-in phone and password): the watch forgets its users, names and data.
        server.route("/v1/device/clearAllData.gz", form -> {
            Map<String, Object> user = server.users.get(WatchServer.need(form, "username"));
            if (user == null || !user.get("pwd").equals(form.get("userpasswd"))) {
                throw new WatchServer.Failure(401, "Unauthorized");
            }
            Map<String, Object> watch = server.watch(WatchServer.need(form, "watchId"));
            if (!user.get("userid").equals(watch.get("owner"))) {
                throw new WatchServer.Failure(500, "Operate Failed");
            }
            watch.keySet().retainAll(DEVICE);
            return WatchServer.ok();
        });

        // Today's steps as the watch last reported them, with the time of that report.
        server.route("/v1/device/getCalcwalkCount.gz", form -> {
            Map<String, Object> watch = bound(server, form);
            return WatchServer.json(WatchServer.map("walkNum", watch.get("steps"), "synTime", reportTime(watch)));
        });
    }

    /** The watch named in the form, which the user must have bound ("Operate Failed" otherwise). */
    static Map<String, Object> bound(WatchServer server, Map<String, String> form) {
        Map<String, Object> watch = server.watch(WatchServer.need(form, "watchId"));
        if (!server.binders(watch).contains(form.get("userid"))) {
            throw new WatchServer.Failure(500, "Operate Failed");
        }
        return watch;
    }

    /** Unix seconds of the watch's latest report, 0 when it has not reported. */
    static long reportTime(Map<String, Object> watch) {
        List<Map<String, Object>> fixes = LocationRoutes.fixes(watch);
        return fixes.isEmpty() ? 0 : ((Number) fixes.get(0).get("calcTime")).longValue();
    }

    /** The watches bound to a user, with the keys of the app's WatchListEntity ("owner" "0": another user manages it). */
    static List<Map<String, Object>> watchList(WatchServer server, String userid) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> watch : server.watches.values()) {
            if (server.binders(watch).contains(userid)) {
                list.add(WatchServer.map("watchId", watch.get("watchId"),
                        "owner", userid.equals(watch.get("owner")) ? userid : "0",
                        "devname", watch.get("devname"), "devsex", watch.get("devsex"),
                        "headImage", watch.get("headImage"), "phoneIMS", watch.get("phoneIMS"),
                        "electricity", watch.get("electricity"), "online", watch.get("online"),
                        "longitude", watch.get("longitude"), "latitude", watch.get("latitude"),
                        "calcTime", String.valueOf(reportTime(watch))));
            }
        }
        return list;
    }
}
