// Stands for the course CDN's build of the course file: writes the FlatBuffers binary the app's
// readers (src/main/java/app/course2, app/course) take, from the readable course.json, with
// flatbuffers-java, under files/course/<SHA-1 of the file name that config.json's
// courseConfigurationPath names>, as CourseManager asks for it; and the generated media the
// description names under files/resources/ (cover PNGs of one solid shape, a silent MP4).
// Run by build.sh: java -cp flatbuffers-java.jar:gson.jar CourseWriter.java STUBS_DIR
import com.google.flatbuffers.FlatBufferBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;
import javax.imageio.ImageIO;

/**
 * Turns course.json into one FlatBuffers course binary and generates the media its resources name,
 * reading course.json and config.json from the folder given as the first argument, or the current
 * one. The table writers share one FlatBufferBuilder and build their strings, vectors and child
 * tables before starting their own table, since a table cannot be built while another is open;
 * course() then finishes the root. The binary goes to files/<folder of
 * courseConfigurationPath>/<SHA-1 hex of its file name>. Resources with a cover become 16x16 PNGs,
 * and video resources become a silent PCM MP4 whose moov is serialized twice so that stco can hold
 * the sample data offset.
 */
public class CourseWriter {

    // Note steps as NoteEvent.NoteStep numbers them (C = 0 ... B = 11).
    static final List<String> STEPS = Arrays.asList("C", "SC", "D", "SD", "E", "F", "SF", "G", "SG", "A", "SA", "B");

    final FlatBufferBuilder b = new FlatBufferBuilder(1024);

    /** Field index of a vtable slot: slot 4 is field 0, slot 6 field 1... */
    static int f(int slot) {
        return (slot - 4) / 2;
    }

    static String str(JsonObject o, String k) {
        return o.has(k) ? o.get(k).getAsString() : null;
    }

    static float num(JsonObject o, String k) {
        return o.has(k) ? o.get(k).getAsFloat() : 0f;
    }

    static int integer(JsonObject o, String k) {
        return o.has(k) ? o.get(k).getAsInt() : 0;
    }

    static boolean bool(JsonObject o, String k) {
        return o.has(k) && o.get(k).getAsBoolean();
    }

    static JsonArray arr(JsonObject o, String k) {
        return o.has(k) ? o.getAsJsonArray(k) : new JsonArray();
    }

    int string(String s) {
        return s == null ? 0 : b.createString(s);
    }

    int tables(int[] offsets) {
        b.startVector(4, offsets.length, 4);
        for (int i = offsets.length - 1; i >= 0; i--) b.addOffset(offsets[i]);
        return b.endVector();
    }

    int strings(JsonArray a) {
        int[] offsets = new int[a.size()];
        for (int i = 0; i < a.size(); i++) offsets[i] = b.createString(a.get(i).getAsString());
        return tables(offsets);
    }

    /** A FlatString: key at slot 4, value at slot 6. */
    int flatString(String key, String value) {
        int k = string(key), v = string(value);
        b.startTable(2);
        if (k != 0) b.addOffset(f(4), k, 0);
        if (v != 0) b.addOffset(f(6), v, 0);
        return b.endTable();
    }

    int ref(JsonObject o, String k) {
        return o.has(k) ? flatString(null, o.get(k).getAsString()) : 0;
    }

    int resource(JsonObject r) {
        JsonArray langs = arr(r, "localizations");
        int[] langOffsets = new int[langs.size()];
        for (int i = 0; i < langs.size(); i++) {
            JsonObject l = langs.get(i).getAsJsonObject();
            JsonArray subs = arr(l, "subtitles");
            int[] subOffsets = new int[subs.size()];
            for (int j = 0; j < subs.size(); j++) {
                JsonObject s = subs.get(j).getAsJsonObject();
                int lang = string(str(s, "language")), path = string(str(s, "path"));
                b.startTable(2);
                b.addOffset(f(4), lang, 0);
                b.addOffset(f(6), path, 0);
                subOffsets[j] = b.endTable();
            }
            int lang = string(str(l, "language")), content = string(str(l, "contentPath")), text = string(str(l, "text"));
            int subVector = subs.size() > 0 ? tables(subOffsets) : 0;
            b.startTable(5);
            b.addOffset(f(4), lang, 0);
            if (content != 0) b.addOffset(f(6), content, 0);
            if (subVector != 0) b.addOffset(f(8), subVector, 0);
            b.addFloat(f(10), num(l, "duration"), 0);
            if (text != 0) b.addOffset(f(12), text, 0);
            langOffsets[i] = b.endTable();
        }
        int uid = string(str(r, "uid")), type = string(str(r, "type")), subtype = string(str(r, "subtype"));
        int songId = string(str(r, "songId"));
        int langVector = tables(langOffsets);
        b.startTable(8);
        b.addOffset(f(4), uid, 0);
        b.addOffset(f(6), langVector, 0);
        b.addOffset(f(8), type, 0);
        b.addBoolean(f(10), bool(r, "prefetched"), false);
        if (subtype != 0) b.addOffset(f(12), subtype, 0);
        if (songId != 0) b.addOffset(f(14), songId, 0);
        b.addInt(f(16), integer(r, "divisions"), 0);
        b.addFloat(f(18), num(r, "duration"), 0);
        return b.endTable();
    }

    int pitch(JsonObject e) {
        b.startTable(1);
        b.addInt(f(4), STEPS.indexOf(str(e, "step")), -1);
        return b.endTable();
    }

    int event(JsonObject e) {
        int uid = string(str(e, "uid")), type = string(str(e, "type")), icon = string(str(e, "icon"));
        int policy = string(str(e, "policy"));
        int resource = ref(e, "resource"), question = ref(e, "question"), background = ref(e, "background");
        int pitch = e.has("step") ? pitch(e) : 0;
        JsonArray answers = arr(e, "answers");
        int[] answerOffsets = new int[answers.size()];
        for (int i = 0; i < answers.size(); i++) answerOffsets[i] = flatString(null, answers.get(i).getAsString());
        int answerVector = answers.size() > 0 ? tables(answerOffsets) : 0;
        b.startTable(f(82) + 1);
        b.addOffset(f(4), uid, 0);
        b.addOffset(f(6), type, 0);
        b.addFloat(f(8), num(e, "duration"), 0);
        if (resource != 0) b.addOffset(f(10), resource, 0);
        b.addFloat(f(12), num(e, "shift"), 0);
        b.addBoolean(f(14), bool(e, "relativeToStart"), false);
        b.addBoolean(f(16), bool(e, "dismiss"), false);
        if (pitch != 0) b.addOffset(f(18), pitch, 0);
        b.addInt(f(20), integer(e, "octave"), 0);
        if (icon != 0) b.addOffset(f(22), icon, 0);
        b.addBoolean(f(24), bool(e, "hint"), false);
        b.addBoolean(f(26), bool(e, "hideOnPlay"), false);
        if (question != 0) b.addOffset(f(28), question, 0);
        if (answerVector != 0) b.addOffset(f(30), answerVector, 0);
        b.addInt(f(32), integer(e, "correctIndex"), 0);
        b.addInt(f(34), integer(e, "timer"), 0);
        b.addInt(f(40), integer(e, "noteStyle"), 0);
        b.addBoolean(f(42), bool(e, "pauseOnStart"), false);
        if (background != 0) b.addOffset(f(46), background, 0);
        b.addFloat(f(48), num(e, "tempo"), 0);
        if (policy != 0) b.addOffset(f(50), policy, 0);
        b.addBoolean(f(62), bool(e, "grouped"), false);
        b.addBoolean(f(82), bool(e, "isChord"), false);
        return b.endTable();
    }

    int task(JsonObject t) {
        JsonArray events = arr(t, "events");
        int[] eventOffsets = new int[events.size()];
        for (int i = 0; i < events.size(); i++) eventOffsets[i] = event(events.get(i).getAsJsonObject());
        int eventVector = tables(eventOffsets);
        int resources = strings(arr(t, "resources"));
        int uid = string(str(t, "uid")), title = string(str(t, "title")), subtitle = string(str(t, "subtitle"));
        int type = string(str(t, "type")), subtype = string(str(t, "subtype")), staffType = string(str(t, "staffType"));
        b.startTable(f(34) + 1);
        b.addOffset(f(4), uid, 0);
        if (title != 0) b.addOffset(f(6), title, 0);
        if (subtitle != 0) b.addOffset(f(8), subtitle, 0);
        b.addBoolean(f(10), bool(t, "premium"), false);
        b.addBoolean(f(12), bool(t, "skippable"), false);
        b.addOffset(f(14), type, 0);
        if (subtype != 0) b.addOffset(f(16), subtype, 0);
        if (staffType != 0) b.addOffset(f(18), staffType, 0);
        b.addBoolean(f(20), bool(t, "stopOnMissingKeystroke"), false);
        b.addInt(f(22), integer(t, "failOnMissingKeystrokes"), 0);
        b.addOffset(f(24), resources, 0);
        b.addOffset(f(26), eventVector, 0);
        b.addFloat(f(28), num(t, "oneStar"), 0);
        b.addFloat(f(30), num(t, "twoStars"), 0);
        b.addFloat(f(32), num(t, "threeStars"), 0);
        b.addFloat(f(34), num(t, "abortThreshold"), 0);
        return b.endTable();
    }

    int lesson(JsonObject l) {
        int topics = strings(arr(l, "topics")), tasks = strings(arr(l, "tasks"));
        int uid = string(str(l, "uid")), title = string(str(l, "title")), subtitle = string(str(l, "subtitle"));
        int level = string(str(l, "pianistLevel"));
        b.startTable(f(22) + 1);
        b.addOffset(f(4), uid, 0);
        if (title != 0) b.addOffset(f(6), title, 0);
        if (subtitle != 0) b.addOffset(f(8), subtitle, 0);
        b.addBoolean(f(10), bool(l, "premium"), false);
        b.addBoolean(f(12), bool(l, "skippable"), false);
        b.addInt(f(14), integer(l, "number"), 0);
        b.addInt(f(16), integer(l, "section"), 0);
        if (level != 0) b.addOffset(f(18), level, 0);
        b.addOffset(f(20), topics, 0);
        b.addOffset(f(22), tasks, 0);
        return b.endTable();
    }

    int song(JsonObject s) {
        int keywords = strings(arr(s, "keywords"));
        JsonArray genres = arr(s, "genres");
        int[] genreOffsets = new int[genres.size()];
        for (int i = 0; i < genres.size(); i++) {
            JsonObject g = genres.get(i).getAsJsonObject();
            genreOffsets[i] = flatString(str(g, "key"), str(g, "value"));
        }
        int genreVector = tables(genreOffsets);
        JsonArray records = arr(s, "records");
        int[] recordOffsets = new int[records.size()];
        for (int i = 0; i < records.size(); i++) {
            JsonObject r = records.get(i).getAsJsonObject();
            recordOffsets[i] = flatString(str(r, "level"), str(r, "task"));
        }
        int recordVector = tables(recordOffsets);
        int uid = string(str(s, "uid")), title = string(str(s, "title")), artist = string(str(s, "artist"));
        int resourceId = string(str(s, "resourceId"));
        b.startTable(f(16) + 1);
        b.addOffset(f(4), uid, 0);
        if (title != 0) b.addOffset(f(6), title, 0);
        if (artist != 0) b.addOffset(f(8), artist, 0);
        if (resourceId != 0) b.addOffset(f(10), resourceId, 0);
        b.addOffset(f(12), keywords, 0);
        b.addOffset(f(14), genreVector, 0);
        b.addOffset(f(16), recordVector, 0);
        return b.endTable();
    }

    int[] all(JsonArray a, java.util.function.ToIntFunction<JsonObject> write) {
        int[] offsets = new int[a.size()];
        for (int i = 0; i < a.size(); i++) offsets[i] = write.applyAsInt(a.get(i).getAsJsonObject());
        return offsets;
    }

    byte[] course(JsonObject c) {
        int resources = tables(all(arr(c, "resources"), this::resource));
        int tasks = tables(all(arr(c, "tasks"), this::task));
        int lessons = tables(all(arr(c, "lessons"), this::lesson));
        int songs = tables(all(arr(c, "songs"), this::song));
        int title = flatString(null, str(c, "title"));
        b.startTable(f(14) + 1);
        b.addOffset(f(6), title, 0);
        b.addOffset(f(8), lessons, 0);
        b.addOffset(f(10), songs, 0);
        b.addOffset(f(12), tasks, 0);
        b.addOffset(f(14), resources, 0);
        b.finish(b.endTable());
        return b.sizedByteArray();
    }

    /** A 16 x 16 PNG of one solid shape on a transparent ground. */
    static void cover(File file, String shape, String color) throws IOException {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.decode(color));
        if ("circle".equals(shape)) g.fillOval(1, 1, 14, 14);
        else g.fillRect(2, 2, 12, 12);
        g.dispose();
        file.getParentFile().mkdirs();
        ImageIO.write(image, "png", file);
    }

    static void box(DataOutputStream out, String type, byte[] body) throws IOException {
        out.writeInt(8 + body.length);
        out.writeBytes(type);
        out.write(body);
    }

    interface Body {
        void write(DataOutputStream out) throws IOException;
    }

    static byte[] bytes(Body body) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        body.write(new DataOutputStream(bytes));
        return bytes.toByteArray();
    }

    static final int[] MATRIX = {0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000};

    /**
     * A short MP4 (ISO BMFF) of [seconds] of silent 8 kHz 16-bit mono PCM ('sowt'), the media file
     * the video task names.
     */
    static void silentMp4(File file, float seconds) throws IOException {
        int rate = 8000, samples = (int) (rate * seconds), durationMs = (int) (seconds * 1000);
        byte[] ftyp = bytes(o -> { o.writeBytes("isom"); o.writeInt(512); o.writeBytes("isommp41"); });
        byte[] stsd = bytes(o -> {
            o.writeInt(0); o.writeInt(1);
            box(o, "sowt", bytes(e -> {
                e.write(new byte[6]); e.writeShort(1); // reserved, data reference index
                e.writeShort(0); e.writeShort(0); e.writeInt(0); // version, revision, vendor
                e.writeShort(1); e.writeShort(16); e.writeShort(0); e.writeShort(0); // channels, bits
                e.writeInt(rate << 16);
            }));
        });
        // The samples follow ftyp, moov and the mdat header; moov's size does not depend on it.
        Body stbl = o -> {
            box(o, "stsd", stsd);
            box(o, "stts", bytes(e -> { e.writeInt(0); e.writeInt(1); e.writeInt(samples); e.writeInt(1); }));
            box(o, "stsc", bytes(e -> { e.writeInt(0); e.writeInt(1); e.writeInt(1); e.writeInt(samples); e.writeInt(1); }));
            box(o, "stsz", bytes(e -> { e.writeInt(0); e.writeInt(2); e.writeInt(samples); }));
        };
        int[] chunkOffset = {0};
        Body moov = o -> {
            box(o, "mvhd", bytes(e -> {
                e.writeInt(0); e.writeInt(0); e.writeInt(0); e.writeInt(1000); e.writeInt(durationMs);
                e.writeInt(0x10000); e.writeShort(0x100); e.write(new byte[10]);
                for (int m : MATRIX) e.writeInt(m);
                e.write(new byte[24]); e.writeInt(2);
            }));
            box(o, "trak", bytes(t -> {
                box(t, "tkhd", bytes(e -> {
                    e.writeInt(3); e.writeInt(0); e.writeInt(0); e.writeInt(1); e.writeInt(0); e.writeInt(durationMs);
                    e.write(new byte[8]); e.writeShort(0); e.writeShort(0); e.writeShort(0x100); e.writeShort(0);
                    for (int m : MATRIX) e.writeInt(m);
                    e.writeInt(0); e.writeInt(0);
                }));
                box(t, "mdia", bytes(m -> {
                    box(m, "mdhd", bytes(e -> {
                        e.writeInt(0); e.writeInt(0); e.writeInt(0); e.writeInt(rate); e.writeInt(samples);
                        e.writeShort(0x55c4); e.writeShort(0); // language "und"
                    }));
                    box(m, "hdlr", bytes(e -> {
                        e.writeInt(0); e.writeInt(0); e.writeBytes("soun"); e.write(new byte[12]);
                        e.write("SoundHandler\0".getBytes(StandardCharsets.US_ASCII));
                    }));
                    box(m, "minf", bytes(i -> {
                        box(i, "smhd", bytes(e -> { e.writeInt(0); e.writeInt(0); }));
                        box(i, "dinf", bytes(d -> box(d, "dref", bytes(e -> {
                            e.writeInt(0); e.writeInt(1); box(e, "url ", bytes(u -> u.writeInt(1)));
                        }))));
                        box(i, "stbl", bytes(s -> {
                            stbl.write(s);
                            box(s, "stco", bytes(e -> { e.writeInt(0); e.writeInt(1); e.writeInt(chunkOffset[0]); }));
                        }));
                    }));
                }));
            }));
        };
        int moovSize = 8 + bytes(moov).length;
        chunkOffset[0] = 8 + ftyp.length + moovSize + 8;
        byte[] mp4 = bytes(o -> {
            box(o, "ftyp", ftyp);
            box(o, "moov", bytes(moov));
            box(o, "mdat", new byte[samples * 2]);
        });
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), mp4);
    }

    static String sha1Hex(String s) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte x : digest) hex.append(String.format("%02x", x));
        return hex.toString();
    }

    public static void main(String[] args) throws Exception {
        File stubs = new File(args.length > 0 ? args[0] : ".");
        JsonObject course = JsonParser.parseString(
            new String(Files.readAllBytes(new File(stubs, "course/course.json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject config = JsonParser.parseString(
            new String(Files.readAllBytes(new File(stubs, "config/config.json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject();

        // CourseManager asks for the course under the SHA-1 of the file name the config names,
        // beside it: .../course/course.json is fetched as .../course/<sha1("course.json")>.
        String url = config.getAsJsonObject("default").get("courseConfigurationPath").getAsString();
        String dir = url.substring(url.indexOf("${APP_URL}/") + "${APP_URL}/".length(), url.lastIndexOf('/') + 1);
        File out = new File(stubs, "files/" + dir + sha1Hex(url.substring(url.lastIndexOf('/') + 1)));
        out.getParentFile().mkdirs();
        byte[] binary = new CourseWriter().course(course);
        Files.write(out.toPath(), binary);
        System.out.println("course: " + out + " (" + binary.length + " bytes)");

        File resources = new File(stubs, "files/resources");
        for (JsonElement item : arr(course, "resources")) {
            JsonObject r = item.getAsJsonObject();
            String path = r.getAsJsonArray("localizations").get(0).getAsJsonObject().has("contentPath")
                ? r.getAsJsonArray("localizations").get(0).getAsJsonObject().get("contentPath").getAsString() : null;
            if (r.has("cover")) {
                JsonObject c = r.getAsJsonObject("cover");
                cover(new File(resources, path), str(c, "shape"), str(c, "color"));
                System.out.println("cover: " + path);
            } else if ("video".equals(str(r, "type"))) {
                float seconds = r.getAsJsonArray("localizations").get(0).getAsJsonObject().get("duration").getAsFloat();
                silentMp4(new File(resources, path), seconds);
                System.out.println("media: " + path);
            }
        }
    }
}
