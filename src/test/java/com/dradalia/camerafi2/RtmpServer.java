package com.dradalia.camerafi2;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;

/**
 * The ingest server of the runs that stream: Debian's nginx with its RTMP module, started as the README's "Runs"
 * says; it records each published stream to target/rtmp/&lt;key&gt;.flv. On another port than 1935 it runs with a
 * copy of the configuration that listens there (a URL then names the port).
 */
public final class RtmpServer {
    private final int port;
    private Process process;

    public RtmpServer() {
        this(1935);
    }

    public RtmpServer(int port) {
        this.port = port;
    }

    /** A port that nothing listens on now. */
    public static int freePort() throws IOException {
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    public static File recording(String key) {
        return new File("target/rtmp", key + ".flv");
    }

    public void start() throws Exception {
        File dir = new File("target/rtmp");
        dir.mkdirs();
        // another run's server goes first
        long end = System.currentTimeMillis() + 60000;
        while (listening() && System.currentTimeMillis() < end)
            Thread.sleep(200);
        File conf = new File("src/test/resources/rtmp/nginx.conf");
        if (port != 1935) {
            String text = new String(Files.readAllBytes(conf.toPath())).replace("listen 1935;", "listen " + port + ";");
            conf = new File(dir, "nginx-" + port + ".conf");
            Files.write(conf.toPath(), text.getBytes());
        }
        process = new ProcessBuilder("nginx", "-c", conf.getAbsolutePath(), "-p", dir.getAbsolutePath() + "/").redirectErrorStream(true)
                .redirectOutput(new File(dir, "nginx.out")).start();
        end = System.currentTimeMillis() + 10000;
        while (!listening()) {
            if (!process.isAlive() || System.currentTimeMillis() > end)
                throw new IOException("nginx did not start: " + new String(Files.readAllBytes(new File(dir, "error.log").toPath())));
            Thread.sleep(50);
        }
    }

    public void stop() throws InterruptedException {
        if (process != null) {
            process.destroy();
            process.waitFor();
        }
    }

    private boolean listening() {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", port), 200);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** The tag types of an FLV file in order, each with its first data byte: {type, data[0], data[1]}. */
    public static int[][] tags(File flv) throws IOException {
        byte[] d = Files.readAllBytes(flv.toPath());
        java.util.ArrayList<int[]> tags = new java.util.ArrayList<int[]>();
        int pos = 9 + 4;
        while (pos + 11 <= d.length) {
            int size = ((d[pos + 1] & 0xff) << 16) | ((d[pos + 2] & 0xff) << 8) | (d[pos + 3] & 0xff);
            if (pos + 11 + size > d.length)
                break;
            tags.add(new int[] {d[pos] & 0xff, size > 0 ? d[pos + 11] & 0xff : -1, size > 1 ? d[pos + 12] & 0xff : -1});
            pos += 11 + size + 4;
        }
        return tags.toArray(new int[0][]);
    }

    /** The H.264 and AAC frames that an FLV recording holds: {video, audio}. */
    public static int[] countFrames(File flv) throws IOException {
        int video = 0, audio = 0;
        for (int[] tag : tags(flv)) {
            // FLV video: AVC (codec 7) NAL units (packet type 1); audio: AAC (sound format 10) raw frames (type 1)
            if (tag[0] == 9 && (tag[1] & 0x0f) == 7 && tag[2] == 1)
                video++;
            else if (tag[0] == 8 && (tag[1] >> 4) == 10 && tag[2] == 1)
                audio++;
        }
        return new int[] {video, audio};
    }
}
