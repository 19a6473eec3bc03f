// Stand-in for the app's backend (its PHP API cannot be had): the in-memory state of the stand-in
// server. Tests prepare and inspect it directly; every reply is computed from it.
package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Data {

    // Limits; the refusals come from these numbers and the counts below.
    public int freeMessages = 30;     // messages a user without VIP may send
    public int rateBonus = 20;        // more free messages once the user rated the app
    public int freeCreations = 1;     // girlfriends a user without VIP may create
    public int freeFollows = 1;       // girlfriends a user without VIP may follow
    public int generationLimit = 20;  // generations per user
    public int creationLimit = 10;    // creations per user
    public int generateInterval = 0;  // seconds a user must wait between generate requests
    public int feedPage = 10;         // posts per feed page
    public int dialogPage = 100;      // messages per chat page
    public String appVersion = null;  // newest app version; null: the version the app reports

    public String site = "https://127.0.0.1:8443/";

    public final Map<String, User> users = new LinkedHashMap<>();
    public final List<Girlfriend> girlfriends = new ArrayList<>();
    public final Map<Integer, Girlfriend> drafts = new LinkedHashMap<>(); // generated, not created yet
    public final List<Post> posts = new ArrayList<>();
    public final List<Message> messages = new ArrayList<>();
    public final List<Story> stories = new ArrayList<>();
    public final List<Map<String, String>> support = new ArrayList<>();
    public final List<String> crashes = new ArrayList<>();
    public final List<Map<String, String>> payments = new ArrayList<>();
    private int seq;

    public static final class User {
        public final String id;
        public String name = "", email = "", photo = "", age = "", from = "", desc = "";
        public boolean blocked, vip, rated, activeMode;
        public int activeGirlfriend, sent, generations;
        public long lastGenerate;
        public final List<Integer> follows = new ArrayList<>();
        public final List<Integer> favorites = new ArrayList<>();

        User(String id) { this.id = id; }
    }

    public static final class Girlfriend {
        public final int id;
        public String owner, name, type, from, interests, prompt = "";
        public int age;
        // Wizard answers as positions from 1: type, appearance, figure, eyes, hair colour and
        // length, breast, tattoo, glasses.
        public int typePos = 1, appearance = 1, figure = 1, eyes = 1, hairColor = 1, hairLength = 1,
                breast = 1, tattoo = 1, glasses = 1;
        public boolean isPublic = true;
        public long time = System.currentTimeMillis();

        Girlfriend(int id, String owner, String name, int age) {
            this.id = id; this.owner = owner; this.name = name; this.age = age;
        }
    }

    public static final class Post {
        public final int id, girlfriend;
        public final String text;
        public final long time = System.currentTimeMillis();
        public final Set<String> likes = new HashSet<>();

        Post(int id, int girlfriend, String text) { this.id = id; this.girlfriend = girlfriend; this.text = text; }
    }

    public static final class Message {
        public final int id, girlfriend;
        public final String user;
        public final boolean fromHer, photo;
        public String text;
        public boolean read;
        public final long time = System.currentTimeMillis();

        Message(int id, String user, int girlfriend, boolean fromHer, boolean photo, String text) {
            this.id = id; this.user = user; this.girlfriend = girlfriend; this.fromHer = fromHer;
            this.photo = photo; this.text = text; this.read = !fromHer;
        }
    }

    public static final class Story {
        public final int id, girlfriend;

        Story(int id, int girlfriend) { this.id = id; this.girlfriend = girlfriend; }
    }

    static final String[] TYPES = {"ordinary", "mysterious", "shy", "flirty", "optimistic", "pessimistic"};
    static final String[] APPEARANCES = {"white", "black", "latin", "asian", "indian", "arab"};
    static final String[] FIGURES = {"slim", "fit", "hourglass", "curvy"};
    static final String[] EYES = {"brown", "blue", "gray", "green", "hazel"};
    static final String[] HAIR = {"blonde", "brunette", "red", "white", "black", "blue"};
    static final String[] LENGTHS = {"long", "short"};
    static final String[] BREASTS = {"small", "medium", "big"};
    static final String[] TATTOOS = {"no tattoos", "tattoos"};
    static final String[] GLASSES = {"no glasses", "glasses", "sunglasses"};
    static final String[] CITIES = {"Moscow", "Paris", "Rome", "Madrid", "Prague", "Riga", "Vienna", "Lisbon"};
    private static final int[] HAIR_RGB = {0xE8D27A, 0x6B4226, 0xC04A2B, 0xE6E6E6, 0x262626, 0x3D6FD8};
    private static final int[] EYES_RGB = {0x7A4A22, 0x3A7BD5, 0x8C8C8C, 0x3C9A4A, 0x9C7A3C};

    int next() { return ++seq; }

    // ---- helpers for tests (and the server) ----

    /** The user with this id, made on first use. */
    public User user(String id) {
        return users.computeIfAbsent(id, User::new);
    }

    public User addUser(String id, String name, String email) {
        User u = user(id);
        u.name = name; u.email = email;
        return u;
    }

    public void setBlocked(String userId, boolean blocked) { user(userId).blocked = blocked; }

    public void setVip(String userId, boolean vip) { user(userId).vip = vip; }

    /**
     * A girlfriend created by owner (who follows her), with her first feed post, as the app's
     * creation gives her; her answers keep their first options.
     */
    public Girlfriend addGirlfriend(String owner, String name, int age, String type, String from,
                                    String interests, boolean isPublic) {
        Girlfriend g = new Girlfriend(next(), owner, name, age);
        g.type = type; g.from = from; g.interests = interests; g.isPublic = isPublic;
        g.prompt = prompt(g);
        girlfriends.add(g);
        if (!owner.isEmpty()) follow(owner, g.id);
        addPost(g.id);
        return g;
    }

    public void follow(String userId, int girlfriend) {
        User u = user(userId);
        if (!u.follows.contains(girlfriend)) u.follows.add(girlfriend);
    }

    public Story addStory(int girlfriend) {
        Story s = new Story(next(), girlfriend);
        stories.add(s);
        return s;
    }

    /** A feed post of hers, its text composed from her profile. */
    public Post addPost(int girlfriend) {
        Girlfriend g = girlfriend(girlfriend);
        int n = 0;
        for (Post p : posts) if (p.girlfriend == girlfriend) n++;
        String it = interest(g, n);
        String[] texts = {
                "A " + g.type.toLowerCase() + " day in " + g.from + ", and all I want is " + it + ".",
                "Back from " + it + " in " + g.from + ". Who is with me next time?",
                g.name + " here: " + it + " again, I just can not stop."};
        Post p = new Post(next(), girlfriend, texts[n % texts.length]);
        posts.add(p);
        return p;
    }

    /** A chat message between a user and her; hers start unread, a photo's text is its URL. */
    public Message addMessage(String userId, int girlfriend, boolean fromHer, boolean photo, String text) {
        Message m = new Message(next(), userId, girlfriend, fromHer, photo, text);
        if (photo) m.text = img("m" + m.id);
        messages.add(m);
        return m;
    }

    // ---- lookups ----

    public Girlfriend girlfriend(int id) {
        for (Girlfriend g : girlfriends) if (g.id == id) return g;
        return null;
    }

    public int followers(int girlfriend) {
        int n = 0;
        for (User u : users.values()) if (u.follows.contains(girlfriend)) n++;
        return n;
    }

    public int creations(String userId) {
        int n = 0;
        for (Girlfriend g : girlfriends) if (g.owner.equals(userId)) n++;
        return n;
    }

    public List<Message> chat(String userId, int girlfriend) {
        List<Message> list = new ArrayList<>();
        for (Message m : messages) if (m.user.equals(userId) && m.girlfriend == girlfriend) list.add(m);
        return list;
    }

    String img(String key) { return site + "img/" + key + ".png"; }

    static String date(long time) { return new SimpleDateFormat("dd.MM.yyyy HH:mm").format(new Date(time)); }

    /** Letters, spaces, hyphens and apostrophes, 3 to 30 of them. */
    static boolean nameOk(String name) {
        if (name.length() < 3 || name.length() > 30) return false;
        for (char c : name.toCharArray())
            if (!Character.isLetter(c) && c != ' ' && c != '-' && c != '\'') return false;
        return true;
    }

    static String pick(String[] names, int pos) { return names[pos >= 1 && pos <= names.length ? pos - 1 : 0]; }

    static String prompt(Girlfriend g) {
        return pick(TYPES, g.typePos) + " girl, " + pick(APPEARANCES, g.appearance) + " appearance, "
                + pick(FIGURES, g.figure) + " figure, " + pick(EYES, g.eyes) + " eyes, "
                + pick(LENGTHS, g.hairLength) + " " + pick(HAIR, g.hairColor) + " hair, "
                + pick(BREASTS, g.breast) + " breast, " + pick(TATTOOS, g.tattoo) + ", "
                + pick(GLASSES, g.glasses) + ", likes " + g.interests;
    }

    static String interest(Girlfriend g, int n) {
        String[] its = g.interests == null ? new String[0] : g.interests.split(",");
        String it = its.length == 0 ? "" : its[n % its.length].trim();
        return it.isEmpty() ? "long walks" : it;
    }

    /** Colour of an image: from her answers, shaded by the post or message it shows. */
    Integer colour(String key) {
        int id;
        try { id = Integer.parseInt(key.substring(1)); } catch (RuntimeException e) { return null; }
        int gid = -1, shade = 0;
        if (key.charAt(0) == 'g') gid = id;
        for (Post p : posts) if (key.charAt(0) == 'p' && p.id == id) { gid = p.girlfriend; shade = id; }
        for (Message m : messages) if (key.charAt(0) == 'm' && m.id == id && m.photo) { gid = m.girlfriend; shade = id; }
        Girlfriend g = girlfriend(gid) != null ? girlfriend(gid) : drafts.get(gid);
        if (g == null) return null;
        int hair = HAIR_RGB[Math.min(Math.max(g.hairColor, 1), 6) - 1], eyes = EYES_RGB[Math.min(Math.max(g.eyes, 1), 5) - 1];
        double f = 1 - (shade % 5) * 0.1;
        int rgb = 0;
        for (int s = 16; s >= 0; s -= 8) {
            int c = (int) ((((hair >> s) & 255) * 3 + ((eyes >> s) & 255)) / 4 * f);
            rgb |= Math.min(c + g.typePos * 4, 255) << s;
        }
        return rgb;
    }
}
