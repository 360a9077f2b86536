/*
 * Checks GetConf's start-up fetch against the server: config fields, the Sina key, the URL table,
 * splitting of the audio pack, an error code that leaves the config empty, and the update of a key
 * file saved by an older version. Constructing GetConf starts the fetch by itself, so each test
 * creates one and waits for its effects. Tests that change shared server data put it back in
 * finally.
 */
package InternetRadio.all;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import InternetRadio.all.lib.SolteTroApplication;

import cn.soltetro.utils.ConfigUrlData;
import cn.soltetro.utils.GetConf;
import com.weibo.android.ui.Values;
import stubserver.CoreActions;
import stubserver.RadioServer;

public class GetConfTest extends ServerTest {

    @Test
    public void startUpFetchFillsConfigFromServer() {
        GetConf conf = new GetConf();
        // The register address is filled last among the awaited fields, so waiting on it shows the
        // fetch has landed.
        waitFor(() -> conf.getRegisterAddress().length() > 0);
        assertEquals("127.0.0.1", conf.getRegisterAddress());
        assertEquals("userRegister.jsp", conf.getInterface());
        assertEquals(server.base() + "/files/forum.html", conf.getDiscussAddress());
        // The Sina consumer key is a static that the fetch overwrites from the config.
        assertEquals("stub-sina-key", Values.SINA_CONSUMER_KEY);
        assertEquals("getRecommendPageList", ConfigUrlData.getInstance().getM_recommend_page_list());
        // the audio pack is split into its files, and the timing audio is kept
        waitFor(() -> new File(SolteTroApplication.gFileFolderAudioPack + "/audio_1").exists());
        waitFor(() -> new File(SolteTroApplication.gFilePath + "timingAudio.mp3").exists());
    }

    @Test
    public void errorCodeLeavesConfigEmpty() throws Exception {
        // The server answers the next core request with this error code, then resets failNext to
        // null.
        CoreActions.failNext = "100003";
        GetConf conf = new GetConf();
        waitFor(() -> CoreActions.failNext == null);
        // After the failing answer is consumed, 300 ms lets GetConf finish handling it before the
        // fields are read.
        Thread.sleep(300);
        assertEquals("", conf.getRegisterAddress());
        assertEquals("", conf.getDiscussAddress());
        assertTrue(conf.getApkFilePath().isEmpty());
    }

    @Test
    public void audioPackWithoutEndMarkIsSplitAndStartUpGoesOn() throws Exception {
        byte[] pack = {0, 0, 0, 7, 0, 0, 0, 0, 0, 0, 0, 2, 1, 2}; // one file (id 7), cut before the end mark
        // Serves the cut pack at its own path, so the normal pack stays untouched for other tests.
        server.context("/files/audiopack_cut", ex -> RadioServer.serve(ex, pack, "application/octet-stream", null));
        JSONObject conf = (JSONObject) server.data("conf");
        String url = conf.getString("audiopack");
        // The config's audiopack entry is redirected to the cut pack and restored in finally.
        conf.put("audiopack", server.base() + "/files/audiopack_cut");
        try {
            new GetConf();
            File audio = new File(SolteTroApplication.gFileFolderAudioPack + "/audio_7");
            // The one record is written out with its 2 bytes even though the end mark is missing.
            waitFor(() -> audio.length() == 2);
            Thread.sleep(300);
            // audio_0 would appear if the reader went on past the data and took zeroed input as a
            // record.
            assertFalse(new File(SolteTroApplication.gFileFolderAudioPack + "/audio_0").exists()); // no empty records read past the end
        } finally {
            conf.put("audiopack", url);
        }
    }

    @Test
    public void keySavedByAnOlderVersionIsReportedAndUpdated() throws Exception {
        // The key file's name is built from the system id, as the app builds it.
        File key = new File(SolteTroApplication.gFilePath + SolteTroApplication.gIntSysID + "_idpwd.key");
        // the key as the first start saves it, by version 0
        Files.write(key.toPath(), ("100001|pw|0|" + SolteTroApplication.gIntChannelID + "|").getBytes());
        JSONArray reports = (JSONArray) server.data("version_reports");
        int before = reports.length();
        new GetConf();
        // The fetch reports the old version to the server, which appends to version_reports.
        waitFor(() -> reports.length() > before);
        // After the report, the third field is rewritten to the current version and the other
        // fields are kept.
        String saved = "100001|pw|" + SolteTroApplication.gIntVersionID + "|" + SolteTroApplication.gIntChannelID + "|";
        waitFor(() -> {
            try {
                // The file may be absent or being rewritten during a poll; a failed read counts as
                // not yet.
                return saved.equals(new String(Files.readAllBytes(key.toPath())));
            } catch (Exception e) {
                return false;
            }
        });
    }
}
