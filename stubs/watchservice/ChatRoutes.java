/* Stand-in for the watch service: chat groups and voice messages (see WatchServer). */
package watchservice;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class ChatRoutes {

    static void register(final WatchServer server) {
        server.route("/v1/audio/addGroup.gz", form -> {
            Map<String, Object> owner = server.user(form.get("userid"));
            List<Map<String, Object>> members = new ArrayList<Map<String, Object>>();
            int count = Integer.parseInt(WatchServer.need(form, "memebercount"));
            for (int i = 0; i < count; i++) {
                members.add(member(server, form.get("memberid_" + i), form.get("type_" + i)));
            }
            server.groups.add(WatchServer.map("groupId", Integer.parseInt(server.newId()), "ownerid", owner.get("userid"),
                    "ctphone", owner.get("phone"), "cttype", 0, "ctime", String.valueOf(System.currentTimeMillis() / 1000),
                    "ctnikname", owner.get("userName"), "membercount", members.size(), "members", members));
            return WatchServer.json(members);
        });

        server.route("/v1/audio/getGroups.gz", form -> {
            Object phone = server.user(form.get("userid")).get("phone");
            List<Map<String, Object>> mine = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> group : server.groups) {
                for (Map<String, Object> member : members(group)) {
                    if ("0".equals(member.get("type")) && phone.equals(member.get("memberid"))) {
                        mine.add(group);
                        break;
                    }
                }
            }
            return WatchServer.json(mine);
        });
    }

    /** A group member: an account (type "0", by phone) or a watch (type "1", by serial), with its name and head. */
    static Map<String, Object> member(WatchServer server, String memberid, String type) {
        Map<String, Object> who = "1".equals(type) ? server.watch(memberid) : server.users.get(memberid);
        return WatchServer.map("memberid", memberid, "type", type,
                "nikname", who == null ? "" : who.get("1".equals(type) ? "devname" : "userName"),
                "headImage", who == null ? "" : who.get("headImage"));
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> members(Map<String, Object> group) {
        return (List<Map<String, Object>>) group.get("members");
    }
}
