/* Stand-in for the watch service: chat groups, voice messages, push registration and notices (see WatchServer). */
package watchservice;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A group keeps its voice messages under "messages" (audiomsgId, groupid, audiopath = OSS key, audiotime,
 * audiosender, sendertype, audiosendtime, msgtype, nikname, headImage), oldest first. An account keeps the
 * notices not yet fetched under "notices" (XGPushEntity_Content_PushMsg keys: type, watchId, msg, time, ...)
 * and its push registration id under "identity".
 */
class ChatRoutes {

    static void register(final WatchServer server) {
        server.route("/v1/audio/addGroup.gz", form -> WatchServer.json(members(addGroup(server, form))));

        server.route("/v1/audio/getGroups.gz", form -> {
            Object phone = server.user(form.get("userid")).get("phone");
            List<Map<String, Object>> mine = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> group : server.groups) {
                if (find(members(group), String.valueOf(phone), "0") != null) {
                    Map<String, Object> shown = new LinkedHashMap<String, Object>(group);
                    shown.remove("messages");
                    mine.add(shown);
                }
            }
            return WatchServer.json(mine);
        });

        server.route("/v1/audio/editGroup.gz", form -> {
            server.user(form.get("userid"));
            List<Map<String, Object>> members = members(group(server, form.get("groupId")));
            int count = Integer.parseInt(WatchServer.need(form, "memebercount"));
            for (int i = 0; i < count; i++) {
                if (find(members, form.get("memberid_" + i), form.get("type_" + i)) == null) {
                    members.add(member(server, form.get("memberid_" + i), form.get("type_" + i)));
                }
            }
            group(server, form.get("groupId")).put("membercount", members.size());
            return WatchServer.ok();
        });

        server.route("/v1/audio/leaveGroup.gz", form -> {
            server.user(form.get("userid"));
            Map<String, Object> group = group(server, form.get("groupId"));
            Map<String, Object> member = find(members(group), form.get("memberId"), form.get("memberType"));
            if (member == null) {
                throw new WatchServer.Failure(500, "Member not exist");
            }
            members(group).remove(member);
            group.put("membercount", members(group).size());
            return WatchServer.ok();
        });

        server.route("/v1/audio/getAppLoginIds.gz", form -> {
            server.user(form.get("userid"));
            List<Map<String, Object>> accounts = new ArrayList<Map<String, Object>>();
            for (String userid : server.binders(server.watch(form.get("watchId")))) {
                accounts.add(member(server, String.valueOf(server.user(userid).get("phone")), "0"));
            }
            return WatchServer.json(accounts);
        });

        server.route("/v1/audio/getUnReadAudioMsg.gz", form -> {
            server.user(form.get("userid"));
            List<Map<String, Object>> messages = messages(group(server, form.get("groupId")));
            int num = Integer.parseInt(WatchServer.need(form, "num"));
            List<Map<String, Object>> latest = new ArrayList<Map<String, Object>>();
            for (int i = messages.size() - 1; i >= 0 && latest.size() < num; i--) {
                latest.add(messages.get(i));
            }
            return WatchServer.json(latest);
        });

        server.route("/v1/audio/getAudioMsgdetail.gz", form -> {
            server.user(form.get("userid"));
            for (Map<String, Object> message : messages(group(server, form.get("groupId")))) {
                if (String.valueOf(message.get("audiomsgId")).equals(form.get("msgId"))) {
                    return WatchServer.json(new Object[] {message});
                }
            }
            throw new WatchServer.Failure(500, "Msg not exist");
        });

        server.route("/v1/audio/sendAudio.gz", form -> {
            Map<String, Object> sender = server.user(form.get("userid"));
            Map<String, Object> group;
            if (form.containsKey("groupId")) {
                group = group(server, form.get("groupId"));
            } else {
                group = watchGroup(server, WatchServer.need(form, "watchId"), String.valueOf(sender.get("phone")));
                if (group == null) {
                    group = addGroup(server, form);
                }
            }
            Map<String, Object> message = WatchServer.map("audiomsgId", Integer.parseInt(server.newId()),
                    "groupid", group.get("groupId"), "audiopath", WatchServer.need(form, "audiopath"),
                    "audiotime", form.get("audiotime"), "audiosender", form.get("audiosender"), "sendertype", "0",
                    "audiosendtime", Integer.parseInt(WatchServer.need(form, "audiosendtime")), "msgtype", "0",
                    "nikname", sender.get("userName"), "headImage", sender.get("headImage"));
            messages(group).add(message);
            return WatchServer.json(new Object[] {message});
        });

        server.route("/v1/user/setdevidentity.gz", form -> {
            server.user(form.get("userid")).put("identity", WatchServer.need(form, "identity"));
            return WatchServer.ok();
        });

        server.route("/v1/user/unreadmsg.gz", form -> {
            List<Map<String, Object>> notices = WatchServer.list(server.user(form.get("userid")), "notices");
            List<Map<String, Object>> unread = new ArrayList<Map<String, Object>>(notices);
            notices.clear();
            return WatchServer.json(unread);
        });
    }

    /** A new group of the requesting account with the members memberid_i / type_i of the form. */
    static Map<String, Object> addGroup(WatchServer server, Map<String, String> form) {
        Map<String, Object> owner = server.user(form.get("userid"));
        List<Map<String, Object>> members = new ArrayList<Map<String, Object>>();
        int count = Integer.parseInt(WatchServer.need(form, "memebercount"));
        for (int i = 0; i < count; i++) {
            members.add(member(server, form.get("memberid_" + i), form.get("type_" + i)));
        }
        Map<String, Object> group = WatchServer.map("groupId", Integer.parseInt(server.newId()), "ownerid", owner.get("userid"),
                "ctphone", owner.get("phone"), "cttype", 0, "ctime", String.valueOf(System.currentTimeMillis() / 1000),
                "ctnikname", owner.get("userName"), "membercount", members.size(), "members", members);
        server.groups.add(group);
        return group;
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

    static List<Map<String, Object>> messages(Map<String, Object> group) {
        return WatchServer.list(group, "messages");
    }

    private static Map<String, Object> find(List<Map<String, Object>> members, String memberid, String type) {
        for (Map<String, Object> member : members) {
            if (String.valueOf(member.get("memberid")).equals(memberid) && String.valueOf(member.get("type")).equals(type)) {
                return member;
            }
        }
        return null;
    }

    private static Map<String, Object> group(WatchServer server, String groupId) {
        for (Map<String, Object> group : server.groups) {
            if (String.valueOf(group.get("groupId")).equals(groupId)) {
                return group;
            }
        }
        throw new WatchServer.Failure(500, "Group not exist");
    }

    /** The group that holds both this watch and this account, or null. */
    private static Map<String, Object> watchGroup(WatchServer server, String watchId, String phone) {
        for (Map<String, Object> group : server.groups) {
            if (find(members(group), watchId, "1") != null && find(members(group), phone, "0") != null) {
                return group;
            }
        }
        return null;
    }
}
