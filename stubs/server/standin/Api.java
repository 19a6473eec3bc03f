// Stand-in for the app's backend (its PHP API cannot be had): the replies to api/<name>.php,
// chosen by the path and the form field "action", each computed from Data.
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Api {
    private static final String BLOCKED = "'user_in_block_status'", NEED_VIP = "need_activate_vip_status",
            BAD_NAME = "not_correct_girlfriend_name", OK = "success";

    private final Data d;
    private Map<String, String> f;

    Api(Data d) { this.d = d; }

    /** The reply body, or null for an unknown request. */
    String handle(String name, Map<String, String> form) {
        f = form;
        String route = name + "/" + f("action");
        String uid = f("user_id").trim();
        if (route.equals("launch/app_launch")) return launch(uid.isEmpty() ? null : d.user(uid));
        if (route.equals("crash/add_new_crush")) {
            d.crashes.add(f("stack_trace"));
            return OK;
        }
        if (uid.isEmpty()) return "error_no_user";
        Data.User u = d.user(uid);
        switch (route) {
            case "user_info/load_user_info": return userInfo(u);
            case "girlfriends_load/load_my_girlfriends": return myGirlfriends(u);
            case "feed_load/load_my_feed": return feed(u);
            case "feed_generate/generate_random_post": return newPost(u);
            case "likes/set_post_like": return like(u);
            case "generated_load/load_girlfriends_generate": return generated();
            case "girlfriends_sub/load_sub_girlfriends": return subGirlfriends();
            case "support/send_support": return supportMessage(u);
            case "support/save_user_info": return saveInfo(u);
            case "support/change_user_email": return changeEmail(u);
            case "chat_mode/chat_active_mode": return chatMode(u);
            case "girlfriend_generate/generate_new_girlfriend": return generate(u);
            case "girlfriend_create/create_new_girlfriend": return create(u);
            case "girlfriend_load_info/load_girlfriend_info": return info(u);
            case "girlfriend_load_photos/load_girlfriend_photos": return photos();
            case "generated_change/change_girlfriend_name": return rename(u);
            case "generated_change/status_girlfriend": return status(u);
            case "girlfriend_follow/follow_girlfriend": return follow(u);
            case "favorites_load/load_my_favorites": return favorites(u);
            case "favorites_menu/add_to_favorites": return addFavorite(u);
            case "favorites_menu/delete_from_favorites":
                return u.favorites.remove((Integer) num(f("girlfriend_id"), 0)) ? OK : "error_not_found";
            case "favorites_menu/clear_my_favorites": u.favorites.clear(); return OK;
            case "chat_load/load_my_chats": return chats(u);
            case "chat_load_dialog/load_my_dialog": return dialog(u);
            case "chat_send_mess/send_to_chat": return send(u, false);
            case "chat_send_photo/send_to_chat": return send(u, true);
            case "chat_load_media/chat_load_media": return media(u);
            case "chat_menu/chat_mark_all_read":
                for (Data.Message m : d.messages) if (m.user.equals(u.id)) m.read = true;
                return OK;
            case "chat_menu/chat_all_delete": d.messages.removeIf(m -> m.user.equals(u.id)); return OK;
            case "chat_menu/chat_all_unfollow":
                d.messages.removeIf(m -> m.user.equals(u.id));
                u.follows.clear();
                return OK;
            case "chat_menu/chat_girlfriend_delete":
                int gid = num(f("girlfriend_id"), 0);
                d.messages.removeIf(m -> m.user.equals(u.id) && m.girlfriend == gid);
                return OK;
            case "chat_menu/delete_chat_media":
                int mid = num(f("id"), 0);
                return d.messages.removeIf(m -> m.user.equals(u.id) && m.id == mid && m.photo) ? OK : "error_not_found";
            case "rate/set_rate_app": u.rated = true; return OK;
            case "stories_load/load_girls_stories": return stories(u);
            case "pay/pay_vip_activate": return pay();
            default: return null;
        }
    }

    private String launch(Data.User u) {
        String version = d.appVersion != null ? d.appVersion : f("user_version").isEmpty() ? "1.0.0" : f("user_version");
        return json(List.of(obj("google_client_id", "standin-client.apps.googleusercontent.com",
                "tip_text", "Совет: попросите у неё фото в меню с огоньком.",
                "tip_text_en", "Tip: ask her for a photo from the fire menu.",
                "vk_link", "https://vk.com/",
                "button_life_ru", "Год", "button_sub_ru", "Месяц", "button_life_en", "One year", "button_sub_en", "One month",
                "package_google", "com.app.myaigirlfriend", "version_google", version,
                "package_rus", "com.app.myaigirlfriend", "version_rus", version,
                "block", u != null && u.blocked ? "1" : "0")));
    }

    private String userInfo(Data.User u) {
        if (u.name.isEmpty()) u.name = f("user_name").trim();
        if (u.email.isEmpty()) u.email = f("user_email").trim();
        if (u.photo.isEmpty()) u.photo = f("user_photo").trim();
        boolean unread = false;
        for (Data.Message m : d.messages) unread |= m.user.equals(u.id) && !m.read;
        return json(obj("name", u.name, "userid", u.id, "email", u.email, "unread_mess", bit(unread),
                "rate", bit(u.rated), "mess_all", String.valueOf(u.sent), "vip", bit(u.vip), "block", bit(u.blocked)));
    }

    private String myGirlfriends(Data.User u) {
        List<Object> list = new ArrayList<>();
        for (int id : u.follows) {
            Data.Girlfriend g = d.girlfriend(id);
            if (g != null) list.add(obj("id", g.id, "name", g.name, "age", g.age, "type", g.type,
                    "from_", g.from, "photo", d.img("g" + g.id)));
        }
        return json(list);
    }

    private String feed(Data.User u) {
        int n = Math.max(num(f("feed_index"), 1), 1) * d.feedPage;
        List<Object> list = new ArrayList<>();
        for (int i = d.posts.size() - 1; i >= 0 && list.size() < n; i--) {
            Data.Post p = d.posts.get(i);
            Data.Girlfriend g = d.girlfriend(p.girlfriend);
            if (g == null || !u.follows.contains(g.id)) continue;
            list.add(obj("id", p.id, "girlfriend_id", g.id, "name", g.name, "type", g.type,
                    "icon", d.img("g" + g.id), "photo", d.img("p" + p.id), "likes", p.likes.size(),
                    "comments", d.chat(u.id, g.id).size(), "text", p.text, "date_stamp", Data.date(p.time)));
        }
        return json(list);
    }

    /** A post by the followed girlfriend with the fewest posts. */
    private String newPost(Data.User u) {
        Data.Girlfriend best = null;
        int fewest = Integer.MAX_VALUE;
        for (int id : u.follows) {
            int n = 0;
            for (Data.Post p : d.posts) if (p.girlfriend == id) n++;
            if (d.girlfriend(id) != null && n < fewest) { best = d.girlfriend(id); fewest = n; }
        }
        if (best == null) return "error_no_girlfriends";
        d.addPost(best.id);
        return OK;
    }

    private String like(Data.User u) {
        for (Data.Post p : d.posts) {
            if (p.id != num(f("id"), 0)) continue;
            if (f("set").equals("1")) p.likes.add(u.id); else p.likes.remove(u.id);
            return OK;
        }
        return "error_not_found";
    }

    /** Public girlfriends made by users, newest first, filtered by the filter dialog's fields. */
    private String generated() {
        String name = f("girlfriend_name").trim().toLowerCase();
        int from = num(f("girlfriend_age_from"), 0), to = num(f("girlfriend_age_to"), Integer.MAX_VALUE);
        int type = num(f("girlfriend_type"), 0), hair = num(f("girlfriend_hair"), 0),
                look = num(f("girlfriend_appearance"), 0), figure = num(f("girlfriend_figure"), 0);
        List<Object> list = new ArrayList<>();
        for (int i = d.girlfriends.size() - 1; i >= 0; i--) {
            Data.Girlfriend g = d.girlfriends.get(i);
            if (!g.isPublic || g.owner.isEmpty() || !g.name.toLowerCase().contains(name) || g.age < from || g.age > to
                    || type != 0 && g.typePos != type || hair != 0 && g.hairColor != hair
                    || look != 0 && g.appearance != look || figure != 0 && g.figure != figure) continue;
            list.add(obj("id", g.id, "name", g.name, "age", g.age, "type", g.type, "photo", d.img("g" + g.id)));
        }
        return json(list);
    }

    /** The ten most followed public girlfriends. */
    private String subGirlfriends() {
        List<Data.Girlfriend> all = new ArrayList<>();
        for (Data.Girlfriend g : d.girlfriends) if (g.isPublic && !g.owner.isEmpty()) all.add(g);
        all.sort((a, b) -> d.followers(b.id) - d.followers(a.id));
        List<Object> list = new ArrayList<>();
        for (Data.Girlfriend g : all.subList(0, Math.min(10, all.size())))
            list.add(obj("name", g.name, "photo", d.img("g" + g.id)));
        return json(list);
    }

    private String supportMessage(Data.User u) {
        if (f("text").trim().isEmpty()) return "error_empty";
        d.support.add(new LinkedHashMap<>(f));
        return OK;
    }

    private String saveInfo(Data.User u) {
        if (f("user_name").trim().isEmpty()) return "error_empty";
        u.name = f("user_name").trim();
        u.age = f("user_age").trim();
        u.from = f("user_from").trim();
        u.desc = f("user_desc").trim();
        return OK;
    }

    private String changeEmail(Data.User u) {
        String email = f("email").trim().toLowerCase();
        if (!email.contains("@") || !email.contains(".")) return "error_email";
        u.email = email;
        return OK;
    }

    private String chatMode(Data.User u) {
        if (f("activate").equals("2")) {
            u.activeMode = false;
            return OK;
        }
        Data.Girlfriend g = d.girlfriend(num(f("girlfriend_id"), 0));
        if (g == null) return "error_no_girlfriend";
        u.activeMode = true;
        u.activeGirlfriend = g.id;
        return OK;
    }

    /** The refusal a user gets for creating one more girlfriend, or null. */
    private String creationRefusal(Data.User u) {
        int made = d.creations(u.id);
        if (made >= d.creationLimit) return "limit_max_creations";
        if (!u.vip && made >= d.freeCreations) return NEED_VIP;
        return Data.nameOk(f("girlfriend_name").trim()) ? null : BAD_NAME;
    }

    private String generate(Data.User u) {
        if (u.blocked) return BLOCKED;
        long now = System.currentTimeMillis();
        if (u.lastGenerate > 0 && now - u.lastGenerate < d.generateInterval * 1000L) return "request_interval_limit";
        if (u.generations >= d.generationLimit) return "limit_max_generations";
        String refusal = creationRefusal(u);
        if (refusal != null) return refusal;
        Data.Girlfriend g = new Data.Girlfriend(d.next(), u.id, f("girlfriend_name").trim(), num(f("girlfriend_age"), 0));
        g.typePos = num(f("girlfriend_type"), 1);
        g.appearance = num(f("girlfriend_appearance"), 1);
        g.figure = num(f("girlfriend_figure"), 1);
        g.eyes = num(f("girlfriend_eyes"), 1);
        g.hairColor = num(f("girlfriend_hair_color"), 1);
        g.hairLength = num(f("girlfriend_hair_length"), 1);
        g.breast = num(f("girlfriend_breast"), 1);
        g.tattoo = num(f("girlfriend_tattoo"), 1);
        g.glasses = num(f("girlfriend_glasses"), 1);
        g.interests = f("girlfriend_interests").trim();
        String type = Data.pick(Data.TYPES, g.typePos);
        g.type = Character.toUpperCase(type.charAt(0)) + type.substring(1);
        g.from = Data.CITIES[g.id % Data.CITIES.length];
        g.prompt = Data.prompt(g);
        d.drafts.put(g.id, g);
        u.generations++;
        u.lastGenerate = now;
        return json(obj("image", d.img("g" + g.id), "prompt", g.prompt, "seed", g.id));
    }

    /** Saves the user's generation named by its seed as a girlfriend the user follows, with a first post. */
    private String create(Data.User u) {
        if (u.blocked) return BLOCKED;
        Data.Girlfriend g = d.drafts.get(num(f("girlfriend_seed"), 0));
        if (g == null || !g.owner.equals(u.id)) return "error_no_generation";
        String refusal = creationRefusal(u);
        if (refusal != null) return refusal;
        g.name = f("girlfriend_name").trim();
        g.age = num(f("girlfriend_age"), g.age);
        if (!f("girlfriend_type").trim().isEmpty()) g.type = f("girlfriend_type").trim();
        if (!f("girlfriend_interests").trim().isEmpty()) g.interests = f("girlfriend_interests").trim();
        g.time = System.currentTimeMillis();
        d.drafts.remove(g.id);
        d.girlfriends.add(g);
        d.follow(u.id, g.id);
        d.addPost(g.id);
        return OK;
    }

    private String info(Data.User u) {
        Data.Girlfriend g = d.girlfriend(num(f("id"), 0));
        if (g == null || !g.isPublic && !g.owner.equals(u.id) && !u.follows.contains(g.id)) return "[]";
        boolean stories = false;
        for (Data.Story s : d.stories) stories |= s.girlfriend == g.id;
        return json(List.of(obj("name", g.name, "age", g.age, "userid", g.owner, "from_", g.from,
                "photo", d.img("g" + g.id), "type", g.type, "followers", d.followers(g.id),
                "interests", g.interests, "status", g.isPublic ? 1 : 2, "stories", bit(stories))));
    }

    /** Her portrait, then the photos of her posts, newest first. */
    private String photos() {
        Data.Girlfriend g = d.girlfriend(num(f("id"), 0));
        if (g == null) return "[]";
        List<Object> list = new ArrayList<>();
        list.add(obj("id", "g" + g.id, "photo", d.img("g" + g.id)));
        for (int i = d.posts.size() - 1; i >= 0; i--)
            if (d.posts.get(i).girlfriend == g.id)
                list.add(obj("id", "p" + d.posts.get(i).id, "photo", d.img("p" + d.posts.get(i).id)));
        return json(list);
    }

    private String rename(Data.User u) {
        Data.Girlfriend g = d.girlfriend(num(f("girlfriend_id"), 0));
        if (g == null || !g.owner.equals(u.id)) return "error_not_owner";
        if (!Data.nameOk(f("girlfriend_name").trim())) return BAD_NAME;
        g.name = f("girlfriend_name").trim();
        return OK;
    }

    private String status(Data.User u) {
        Data.Girlfriend g = d.girlfriend(num(f("id"), 0));
        if (g == null || !g.owner.equals(u.id)) return "error_not_owner";
        if (!f("status").equals("1") && !f("status").equals("2")) return "error_status";
        g.isPublic = f("status").equals("1");
        return OK;
    }

    private String follow(Data.User u) {
        int id = num(f("id"), 0);
        if (!f("param").equals("1")) {
            u.follows.remove((Integer) id);
            return OK;
        }
        Data.Girlfriend g = d.girlfriend(id);
        if (g == null || !g.isPublic && !g.owner.equals(u.id)) return "cannot_follow_girlfriend";
        if (u.follows.contains(id)) return OK;
        if (!u.vip && u.follows.size() >= d.freeFollows) return NEED_VIP;
        u.follows.add(id);
        return OK;
    }

    private String favorites(Data.User u) {
        List<Object> list = new ArrayList<>();
        for (int id : u.favorites) {
            Data.Girlfriend g = d.girlfriend(id);
            if (g != null) list.add(obj("girlfriend_id", g.id, "girlfriend_name", g.name, "girlfriend_age", g.age,
                    "girlfriend_type", g.type, "girlfriend_photo", d.img("g" + g.id)));
        }
        return json(list);
    }

    private String addFavorite(Data.User u) {
        Data.Girlfriend g = d.girlfriend(num(f("girlfriend_id"), 0));
        if (g == null) return "error_not_found";
        if (!u.favorites.contains(g.id)) u.favorites.add(g.id);
        return OK;
    }

    /** The last message of each of the user's chats, newest chat first; status "1" is read. */
    private String chats(Data.User u) {
        Map<Integer, Data.Message> last = new LinkedHashMap<>();
        for (int i = d.messages.size() - 1; i >= 0; i--) {
            Data.Message m = d.messages.get(i);
            if (m.user.equals(u.id) && d.girlfriend(m.girlfriend) != null) last.putIfAbsent(m.girlfriend, m);
        }
        List<Object> list = new ArrayList<>();
        for (Data.Message m : last.values()) {
            Data.Girlfriend g = d.girlfriend(m.girlfriend);
            list.add(obj("id", m.id, "message", m.text, "status", bit(m.read), "girlfriend_id", g.id,
                    "girlfriend_name", g.name, "girlfriend_age", g.age, "girlfriend_type", g.type,
                    "girlfriend_from", g.from, "girlfriend_photo", d.img("g" + g.id), "date_stamp", Data.date(m.time)));
        }
        return json(list);
    }

    /** The newest chat_index pages of one chat, newest first; her messages become read. */
    private String dialog(Data.User u) {
        int gid = num(f("id"), 0), n = Math.max(num(f("chat_index"), 1), 1) * d.dialogPage;
        List<Data.Message> chat = d.chat(u.id, gid);
        List<Object> list = new ArrayList<>();
        for (int i = chat.size() - 1; i >= 0 && list.size() < n; i--) {
            Data.Message m = chat.get(i);
            m.read = true;
            list.add(obj("id", m.id, "sender", m.fromHer ? String.valueOf(gid) : u.id, "message", m.text,
                    "status", "1", "date_stamp", Data.date(m.time)));
        }
        return json(list);
    }

    /** Stores the user's message and her answer: a text composed from her profile, or a photo. */
    private String send(Data.User u, boolean photo) {
        if (u.blocked) return BLOCKED;
        if (!u.vip && u.sent >= d.freeMessages + (u.rated ? d.rateBonus : 0)) return NEED_VIP;
        Data.Girlfriend g = d.girlfriend(num(f("recipient"), 0));
        String text = f("message").trim(), ask = f("ask_photo_text").trim();
        if (g == null || text.isEmpty()) return "error_not_sent";
        int before = d.chat(u.id, g.id).size();
        d.addMessage(u.id, g.id, false, false, ask.isEmpty() ? text : text + " (" + ask + ")");
        u.sent++;
        Data.Message m = d.addMessage(u.id, g.id, true, photo, photo ? "" : reply(g, u, text, before));
        m.read = true;
        return OK + "_" + m.text;
    }

    private static final String COMMON = " about there where which would could should their these those what when with"
            + " your have that this tell from like want were been will just ";

    private static String reply(Data.Girlfriend g, Data.User u, String said, int before) {
        String word = "";
        for (String w : said.split("[^\\p{L}']+"))
            if (w.length() > word.length() && !COMMON.contains(" " + w.toLowerCase() + " ")) word = w;
        String you = u.name.trim().isEmpty() ? "dear" : u.name.trim().split("[ _]")[0];
        StringBuilder r = new StringBuilder();
        if (before == 0) r.append("Hi ").append(you).append(", I am ").append(g.name).append(" from ").append(g.from).append(". ");
        if (said.endsWith("?"))
            r.append(word.isEmpty() ? "You ask me that? " : "You ask me about " + word + "? ")
                    .append("As a ").append(g.type.toLowerCase()).append(" girl of ").append(g.age).append(" I would say yes. ");
        else if (!word.isEmpty())
            r.append("You wrote \"").append(word).append("\" and I keep smiling, ").append(you).append(". ");
        String it = Data.interest(g, before / 2);
        String[] ends = {"Do you like " + it + " as much as I do?", "Tonight I am thinking about " + it + " and about you.",
                "Tell me more, " + it + " can wait for us."};
        r.append(ends[before / 2 % ends.length]);
        return r.toString().replace('_', ' ');
    }

    private String media(Data.User u) {
        List<Data.Message> chat = d.chat(u.id, num(f("girlfriend_id"), 0));
        List<Object> list = new ArrayList<>();
        for (int i = chat.size() - 1; i >= 0; i--)
            if (chat.get(i).photo) list.add(obj("id", chat.get(i).id, "photo", chat.get(i).text));
        return json(list);
    }

    /** Stories of one girlfriend, or of all she follows for id 0; without VIP one demo story. */
    private String stories(Data.User u) {
        int gid = num(f("girlfriend_id"), 0);
        List<Object> list = new ArrayList<>();
        for (int i = d.stories.size() - 1; i >= 0; i--) {
            Data.Story s = d.stories.get(i);
            Data.Girlfriend g = d.girlfriend(s.girlfriend);
            if (g == null || (gid == 0 ? !u.follows.contains(g.id) : g.id != gid)) continue;
            list.add(obj("id", s.id, "link", d.site + "video/" + (u.vip ? "s" : "demo") + s.id + ".mp4",
                    "girlfriend_id", g.id, "name", g.name, "type", g.type, "icon", d.img("g" + g.id)));
            if (!u.vip) break;
        }
        return json(list);
    }

    /** Each report is kept once per purchase id; nothing can be confirmed with the store here. */
    private String pay() {
        String id = f("purchase_id").trim();
        boolean known = false;
        for (Map<String, String> p : d.payments) known |= !id.isEmpty() && id.equals(p.get("purchase_id"));
        if (!known) d.payments.add(new LinkedHashMap<>(f));
        return "error_purchase_not_confirmed";
    }

    // ---- small helpers ----

    private String f(String key) { return f.getOrDefault(key, ""); }

    private static String bit(boolean b) { return b ? "1" : "0"; }

    static int num(String s, int def) {
        try { return Integer.parseInt(s.trim()); } catch (RuntimeException e) { return def; }
    }

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** A tiny JSON writer for maps, lists, numbers and strings. */
    static String json(Object o) {
        StringBuilder b = new StringBuilder();
        write(b, o);
        return b.toString();
    }

    private static void write(StringBuilder b, Object o) {
        if (o instanceof Map) {
            String sep = "{";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                b.append(sep);
                sep = ",";
                write(b, String.valueOf(e.getKey()));
                b.append(':');
                write(b, e.getValue());
            }
            b.append(sep.equals("{") ? "{}" : "}");
        } else if (o instanceof List) {
            String sep = "[";
            for (Object x : (List<?>) o) {
                b.append(sep);
                sep = ",";
                write(b, x);
            }
            b.append(sep.equals("[") ? "[]" : "]");
        } else if (o instanceof Number) {
            b.append(o);
        } else {
            b.append('"');
            for (char c : String.valueOf(o).toCharArray()) {
                if (c == '"' || c == '\\') b.append('\\').append(c);
                else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            }
            b.append('"');
        }
    }
}
