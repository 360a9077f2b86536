package InternetRadio.all;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import InternetRadio.all.lib.SolteTroApplication;

import cn.soltetro.utils.ConfigUrlData;
import cn.soltetro.utils.GetConf;
import com.weibo.android.ui.Values;
import stubserver.CoreActions;

public class GetConfTest extends ServerTest {

    @Test
    public void startUpFetchFillsConfigFromServer() {
        GetConf conf = new GetConf();
        waitFor(() -> conf.getRegisterAddress().length() > 0);
        assertEquals("127.0.0.1", conf.getRegisterAddress());
        assertEquals("userRegister.jsp", conf.getInterface());
        assertEquals(server.base() + "/files/forum.html", conf.getDiscussAddress());
        assertEquals("stub-sina-key", Values.SINA_CONSUMER_KEY);
        assertEquals("getRecommendPageList", ConfigUrlData.getInstance().getM_recommend_page_list());
        // the audio pack is split into its files, and the timing audio is kept
        waitFor(() -> new File(SolteTroApplication.gFileFolderAudioPack + "/audio_1").exists());
        waitFor(() -> new File(SolteTroApplication.gFilePath + "timingAudio.mp3").exists());
    }

    @Test
    public void errorCodeLeavesConfigEmpty() throws Exception {
        CoreActions.failNext = "100003";
        GetConf conf = new GetConf();
        waitFor(() -> CoreActions.failNext == null);
        Thread.sleep(300);
        assertEquals("", conf.getRegisterAddress());
        assertEquals("", conf.getDiscussAddress());
        assertTrue(conf.getApkFilePath().isEmpty());
    }
}
