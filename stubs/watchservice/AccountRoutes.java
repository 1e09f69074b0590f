/* Stand-in for the watch service: version, accounts, log in, password and feedback paths (see WatchServer). */
package watchservice;

import java.util.Map;
import java.util.Random;

class AccountRoutes {

    static void register(final WatchServer server) {
        server.route("/v1/version/getVersion", form -> WatchServer.json(WatchServer.map(
                "version", server.version, "content", server.versionContent,
                "url", server.baseUrl() + "/download/app.apk")));
        server.route("/download/app.apk", form -> new WatchServer.Reply(200, server.apk));

        server.route("/v1/user/regist.gz", form -> {
            String phone = WatchServer.need(form, "phone");
            if (server.users.containsKey(phone)) {
                throw new WatchServer.Failure(500, "User EXIST");
            }
            server.users.put(phone, WatchServer.map("userid", server.newId(), "phone", phone,
                    "pwd", WatchServer.need(form, "pwd"), "userName", form.get("userName"),
                    "headImage", form.get("headImage")));
            return WatchServer.ok();
        });

        server.route("/v1/user/loginEx.gz", form -> {
            Map<String, Object> user = server.users.get(WatchServer.need(form, "phone"));
            if (user == null) {
                throw new WatchServer.Failure(500, "User Not EXIST");
            }
            if (!user.get("pwd").equals(form.get("pwd"))) {
                throw new WatchServer.Failure(401, "Unauthorized");
            }
            return WatchServer.json(WatchServer.map("user", WatchServer.map("userid", user.get("userid"),
                    "userName", user.get("userName"), "headImage", user.get("headImage")),
                    "watchs", WatchRoutes.watchList(server, (String) user.get("userid"))));
        });

        server.route("/v1/user/getverfycode_yb.gz", form -> {
            String phone = WatchServer.need(form, "phone");
            if (!server.users.containsKey(phone)) {
                throw new WatchServer.Failure(500, "User Not EXIST");
            }
            String code = String.format("%06d", new Random().nextInt(1000000));
            server.codes.put(phone, code);
            System.out.println("verify code for " + phone + ": " + code);
            return WatchServer.ok();
        });

        server.route("/v1/user/resetpwd_yb.gz", form -> {
            String phone = WatchServer.need(form, "phone");
            Map<String, Object> user = server.users.get(phone);
            if (user == null) {
                throw new WatchServer.Failure(500, "User Not EXIST");
            }
            if (!WatchServer.need(form, "code").equals(server.codes.get(phone))) {
                throw new WatchServer.Failure(500, "verify code error");
            }
            server.codes.remove(phone);
            user.put("pwd", WatchServer.need(form, "password"));
            return WatchServer.ok();
        });

        server.route("/v1/user/editinfo.gz", form -> {
            Map<String, Object> user = server.user(form.get("userid"));
            user.put("userName", WatchServer.need(form, "userName"));
            if (form.containsKey("headImage")) {
                user.put("headImage", form.get("headImage"));
            }
            return WatchServer.ok();
        });

        server.route("/v1/user/eidtloginpwd.gz", form -> {
            Map<String, Object> user = server.user(form.get("userid"));
            if (!user.get("pwd").equals(form.get("oldpwd"))) {
                throw new WatchServer.Failure(401, "Unauthorized");
            }
            user.put("pwd", WatchServer.need(form, "newpwd"));
            return WatchServer.ok();
        });

        server.route("/v1/user/logout.gz", form -> {
            server.user(form.get("userid"));
            return WatchServer.ok();
        });

        server.route("/Watch/FeekBack", form -> {
            server.feedback.add(WatchServer.need(form, "feekback_content"));
            return WatchServer.ok();
        });
    }
}
