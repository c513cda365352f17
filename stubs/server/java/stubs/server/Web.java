// Stand-in for the operator's backend (see README): what it serves outside the JSON API —
// placeholder images, the help and TV-guide web pages, and the stream playlist.
package stubs.server;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

final class Web {
    private Web() {
    }

    /** A solid-colour PNG with a darker band; the colour comes from the path, the size from its folder. */
    static byte[] png(String path) {
        int w = 160;
        int h = 160;
        if (path.contains("/thumbs/")) { w = 120; h = 180; }
        if (path.contains("/large/") || path.contains("/custom/")) { w = 320; h = 180; }
        if (path.contains("/player/")) { w = 640; h = 360; }
        if (path.contains("/logos/")) { w = 160; h = 80; }
        if (path.contains("/menu/")) { w = 64; h = 64; }
        if (path.contains("/tutorial/")) { w = 360; h = 640; }
        int hash = path.hashCode();
        int[] rgb = {64 + (hash & 0x7f), 64 + (hash >> 8 & 0x7f), 64 + (hash >> 16 & 0x7f)};
        byte[] raw = new byte[h * (1 + w * 3)];
        for (int y = 0, i = 0; y < h; y++) {
            raw[i++] = 0;
            boolean band = y > h * 3 / 4;
            for (int x = 0; x < w; x++) {
                for (int k = 0; k < 3; k++) raw[i++] = (byte) (band ? rgb[k] / 2 : rgb[k]);
            }
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(out);
            d.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream hd = new DataOutputStream(ihdr);
            hd.writeInt(w);
            hd.writeInt(h);
            hd.write(new byte[]{8, 2, 0, 0, 0});
            chunk(d, "IHDR", ihdr.toByteArray());
            Deflater deflater = new Deflater();
            deflater.setInput(raw);
            deflater.finish();
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            while (!deflater.finished()) z.write(buf, 0, deflater.deflate(buf));
            chunk(d, "IDAT", z.toByteArray());
            chunk(d, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
        d.writeInt(data.length);
        byte[] t = type.getBytes("US-ASCII");
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String help(String key, String scrollTo) {
        String[][] topics = {
                {"seConnecter", "Problème de connexion", "Vérifiez votre nom d'utilisateur et votre mot de passe. Compte de démonstration : demo / demo1234."},
                {"accesContenu", "Accès au contenu", "Certains contenus ne sont offerts qu'aux abonnés de la chaîne ou ne sont pas offerts sur cet appareil."},
                {"club", "Club", "Le Club donne accès à une sélection de films et de séries sans frais supplémentaires."},
                {"terminaux", "Terminaux", "Votre terminal doit être allumé et branché pour recevoir les commandes de la télécommande."}};
        StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Aide</title>"
                + "<meta name=\"viewport\" content=\"width=device-width\"><style>body{font-family:sans-serif;background:#111;color:#eee}"
                + ".on{border-left:4px solid #fc0;padding-left:8px}</style></head><body><h1>Aide</h1>");
        for (String[] t : topics) {
            boolean on = t[0].equalsIgnoreCase(key) || t[0].equalsIgnoreCase(scrollTo);
            b.append("<section id=\"").append(t[0]).append("\"").append(on ? " class=\"on\"" : "").append("><h2>").append(esc(t[1]))
                    .append("</h2><p>").append(esc(t[2])).append("</p></section>");
        }
        if (scrollTo != null) b.append("<script>var s=document.getElementById('").append(esc(scrollTo)).append("');if(s)s.scrollIntoView();</script>");
        return b.append("</body></html>").toString();
    }

    /**
     * The TV guide page: one row a channel with what is on now and next. It talks to the app through
     * the JS bridge named in res/raw/config (bridgeOut.init / bridgeOut.link, and the app calls bridgeIn).
     */
    static String epg(Catalog catalog, Catalog.Ctx c, String channelId, String bridgeOut, String bridgeIn) {
        StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Horaire télé</title>"
                + "<meta name=\"viewport\" content=\"width=device-width\"><style>body{font-family:sans-serif;background:#111;color:#eee}"
                + "td{padding:6px;border-bottom:1px solid #333}a{color:#fc0}.sel{background:#333}.off{opacity:.5}</style><script>"
                + "function go(l){if(window." + bridgeOut + ")" + bridgeOut + ".link(JSON.stringify({link:l}),'');else location.href=l.uri;}"
                + "function " + bridgeIn + "(evt,data,cb){var i=document.getElementById('info');if(evt==='init'&&data)i.textContent='Version '+data.clientModelVersion+' · '+data.deviceType;"
                + "if(evt==='updateData')i.textContent='Mis à jour';if(typeof cb==='function')cb();}"
                + "function ready(){}"
                + "window.onload=function(){if(window." + bridgeOut + ")" + bridgeOut + ".init('{}','ready');};</script></head><body>"
                + "<h1>Horaire télé</h1><p id=\"info\">" + esc(Json.time(c.now)) + "</p><table>");
        for (long ch : catalog.channelIds()) {
            JsonObject channel = catalog.channel(ch, c, false);
            long now = catalog.programAt(ch, c.now);
            boolean locked = !"PLAY".equals(Json.str(channel.getAsJsonObject("accessInfo"), "access"));
            b.append("<tr class=\"").append(String.valueOf(ch).equals(channelId) ? "sel" : "").append(locked ? " off" : "").append("\" id=\"c").append(ch).append("\">")
                    .append("<td>").append(esc(channel.getAsJsonArray("definitionGroup").get(0).getAsJsonObject().get("position").getAsString())).append("</td>")
                    .append("<td>").append(link("TAB_PROVIDER", Json.str(channel, "name"), "/api/channels/" + ch)).append(locked ? " (non abonné)" : "").append("</td>");
            for (long p = now; p < now + 2; p++) {
                JsonObject prog = catalog.scheduleEntry(p);
                b.append("<td>").append(esc(Json.str(prog, "startTime").substring(11, 16))).append(" ")
                        .append(link("CONTENT", Json.str(prog, "title"), "/api/contents/" + p)).append("</td>");
            }
            b.append("</tr>");
        }
        if (channelId != null) b.append("<script>var r=document.getElementById('c").append(esc(channelId)).append("');if(r)r.scrollIntoView();</script>");
        return b.append("</table></body></html>").toString();
    }

    private static String link(String template, String title, String uri) {
        String json = Json.GSON.toJson(Json.obj("template", template, "title", title, "uri", uri)).replace("\"", "&quot;");
        return "<a href=\"#\" onclick=\"go(" + json + ");return false;\">" + esc(title) + "</a>";
    }

    /** HLS playlist of ten-second segments as long as the content; a live stream is a window of three with no end marker. */
    static String playlist(String token, boolean live, long minutes) {
        StringBuilder b = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n#EXT-X-MEDIA-SEQUENCE:0\n");
        for (int i = 0; i < (live ? 3 : minutes * 6); i++) b.append("#EXTINF:10.0,\n").append(token).append('/').append(i).append(".ts\n");
        return b.append(live ? "" : "#EXT-X-ENDLIST\n").toString();
    }

    /** A transport-stream segment made of null packets (PID 0x1FFF). */
    static byte[] segment() {
        byte[] b = new byte[188 * 10];
        for (int i = 0; i < b.length; i += 188) {
            b[i] = 0x47;
            b[i + 1] = 0x1f;
            b[i + 2] = (byte) 0xff;
            b[i + 3] = 0x10;
            for (int k = 4; k < 188; k++) b[i + k] = (byte) 0xff;
        }
        return b;
    }
}
