package com.dradalia.camerafi2;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The RTSP server of the runs that stream over RTSP: Debian's ffmpeg listening at rtsp://127.0.0.1:&lt;port&gt;/&lt;path&gt;
 * for one publisher (ANNOUNCE/RECORD) and copying its streams to a file (MPEG-TS: it takes the test encoders' frames,
 * which no decoder can size); it ends when the publisher tears down.
 */
public final class RtspServer {
    private final Process process;

    public RtspServer(int port, String path, File out) throws Exception {
        out.getParentFile().mkdirs();
        out.delete();
        process = new ProcessBuilder("ffmpeg", "-nostdin", "-rtsp_flags", "listen", "-i", "rtsp://127.0.0.1:" + port + "/" + path,
                "-c", "copy", out.getPath()).redirectErrorStream(true).redirectOutput(new File(out.getPath() + ".log")).start();
        // a probe's connection would be taken for the publisher: the listening socket is looked for instead
        String listening = String.format("0100007F:%04X 00000000:0000 0A", port);
        long end = System.currentTimeMillis() + 10000;
        while (!new String(Files.readAllBytes(Paths.get("/proc/net/tcp"))).contains(listening)) {
            if (!process.isAlive() || System.currentTimeMillis() > end)
                throw new IOException("ffmpeg did not listen: " + new String(Files.readAllBytes(Paths.get(out.getPath() + ".log"))));
            Thread.sleep(50);
        }
    }

    /** True once ffmpeg has ended (after the publisher's TEARDOWN, with the file written) within the time. */
    public boolean awaitEnd(long millis) throws InterruptedException {
        return process.waitFor(millis, TimeUnit.MILLISECONDS);
    }

    /** The codecs of a recording's streams with their packet counts, as Debian's ffprobe reads them. */
    public static Map<String, Integer> packets(File recording) throws IOException {
        Process probe = new ProcessBuilder("ffprobe", "-v", "quiet", "-count_packets", "-show_entries", "stream=codec_name,nb_read_packets",
                "-of", "csv=p=0", recording.getPath()).start();
        Map<String, Integer> packets = new HashMap<String, Integer>();
        for (String line : new String(probe.getInputStream().readAllBytes()).split("\n")) {
            String[] fields = line.trim().split(",");
            if (fields.length == 2)
                packets.put(fields[0], Integer.valueOf(fields[1]));
        }
        return packets;
    }

    public void stop() throws InterruptedException {
        process.destroy();
        process.waitFor();
    }
}
