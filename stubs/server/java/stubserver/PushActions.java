/*
 * Stand-in for the push-message part of the app's back-end server: getPushMsg answers the messages
 * of "push_msgs" in push.json as PushMsgData.parse reads them (id, title, subtitle, start_time /
 * end_time in ms, show_time, interval_time in s, logo, package_name, activity_name, action), each
 * action's data replaced by the item it names.
 */
package stubserver;

import org.json.JSONArray;

public class PushActions {

    static void install(RadioServer s) {
        s.register("getPushMsg", p -> {
            JSONArray msgs = new JSONArray(s.data("push_msgs").toString());
            ContentActions.resolveActions(s, msgs);
            return RadioServer.ok(msgs);
        });
    }
}
