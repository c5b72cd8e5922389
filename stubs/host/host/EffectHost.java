package host;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.UnknownHostException;
import java.nio.file.Files;

/**
 * Stand-in for the effect sounds' server, https://storage.example/effects/NAME.mp3, which can't be
 * reached from here: a URL handler, installed once per JVM, that serves that host's paths from a
 * folder, so the code's URLs stay as written. The folder holds a short ffmpeg sine tone for each
 * sound the app downloads. Other hosts go to the JDK's own handlers. While offline (the system
 * property {@value #OFFLINE}, shared by every class loader in the JVM) the host is unknown.
 */
public class EffectHost {

    static final String HOST = "storage.example";
    static final String OFFLINE = "host.effects.offline";
    private static final String FOLDER = "host.effects.folder";
    private static final String[] SOUNDS = {"siren", "car", "basketball_ground", "icu", "ocean", "rain",
            "waterfalls", "wind", "city_traffic", "large_crowd"};

    static synchronized void install() throws IOException {
        if (System.getProperty(FOLDER) != null) {
            return;
        }
        File folder = Files.createTempDirectory("effects").toFile();
        for (int i = 0; i < SOUNDS.length; i++) {
            tone(200 + 60 * i, new File(folder, "effects/" + SOUNDS[i] + ".mp3"));
        }
        // URLs made now keep the JDK's handlers; a URL built against one of them inherits its handler.
        URL http = new URL("http://" + HOST + "/");
        URL https = new URL("https://" + HOST + "/");
        URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new Handler(https)
                : "http".equals(protocol) ? new Handler(http) : null);
        System.setProperty(FOLDER, folder.getAbsolutePath());
    }

    private static void tone(int hertz, File mp3) throws IOException {
        mp3.getParentFile().mkdirs();
        try {
            Process ffmpeg = new ProcessBuilder("ffmpeg", "-v", "error", "-f", "lavfi", "-i",
                    "sine=frequency=" + hertz + ":duration=2", mp3.getAbsolutePath()).inheritIO().start();
            if (ffmpeg.waitFor() != 0) {
                throw new IOException("ffmpeg could not make " + mp3);
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    private static class Handler extends URLStreamHandler {
        private final URL jdkDefault;

        Handler(URL jdkDefault) {
            this.jdkDefault = jdkDefault;
        }

        @Override
        protected URLConnection openConnection(URL url) throws IOException {
            if (!HOST.equals(url.getHost())) {
                return new URL(jdkDefault, url.toExternalForm()).openConnection();
            }
            // For this host the connection is a plain URLConnection, not an HttpURLConnection, so
            // a cast to HttpURLConnection fails and there is no response code or headers, which a
            // real HTTPS server would give.
            return new URLConnection(url) {
                private final File file = new File(System.getProperty(FOLDER), url.getPath());

                @Override
                public void connect() throws IOException {
                    if (Boolean.getBoolean(OFFLINE)) {
                        throw new UnknownHostException(HOST);
                    }
                    if (!file.isFile()) {
                        throw new FileNotFoundException(url.toString());
                    }
                    connected = true;
                }

                @Override
                public long getContentLengthLong() {
                    try {
                        connect();
                        return file.length();
                    } catch (IOException e) {
                        return -1;
                    }
                }

                @Override
                public InputStream getInputStream() throws IOException {
                    connect();
                    return new FileInputStream(file);
                }
            };
        }
    }
}
