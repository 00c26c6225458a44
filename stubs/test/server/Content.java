/*
 * Part of the stand-in for the app's server (see Server): the content database for download,
 * built from vacation.sql beside this file and served gzipped, and the images of the images folder.
 */
package server;

import android.database.sqlite.SQLiteDatabase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.GZIPOutputStream;

final class Content {

    private static byte[] database;

    private Content() {
    }

    static void register(Server server) {
        server.register("/download_database/", Content::downloadDatabase);
        server.register("/images/", Content::image);
    }

    /** GET db_version (optional; must be the current one of content.json): the gzipped database. */
    static void downloadDatabase(Request request) throws IOException {
        String version = request.param("db_version");
        String current = request.server.data("content").getString("database_version");
        if (version != null && !version.equals(current)) {
            request.error(404, "no database of version " + version);
            return;
        }
        request.send(200, "application/gzip", gzippedDatabase());
    }

    /** GET /images/<name>: the file, or 404. */
    static void image(Request request) throws IOException {
        File file = new File(Server.DIR, request.path().substring(1));
        if (!file.isFile() || !file.getCanonicalPath().startsWith(new File(Server.DIR, "images").getCanonicalPath())) {
            request.error(404, "no such image");
            return;
        }
        request.send(200, "image/png", Files.readAllBytes(file.toPath()));
    }

    /** Runs vacation.sql into a new SQLite file (once) and gives that file gzipped. */
    static synchronized byte[] gzippedDatabase() throws IOException {
        if (database == null) {
            String sql = new String(Files.readAllBytes(new File(Server.DIR, "vacation.sql").toPath()),
                    StandardCharsets.UTF_8);
            File file = File.createTempFile("vacation", ".db");
            file.delete();
            SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
            try {
                for (String statement : sql.split(";\\s*(\\r?\\n|$)")) {
                    if (!statement.trim().isEmpty()) {
                        db.execSQL(statement);
                    }
                }
            } finally {
                db.close();
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(out);
            gzip.write(Files.readAllBytes(file.toPath()));
            gzip.close();
            file.delete();
            database = out.toByteArray();
        }
        return database;
    }
}
