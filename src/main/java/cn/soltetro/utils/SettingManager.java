/*
 * Keeps eight integer program settings in memory and mirrors them to a per-system text file of
 * name=value lines. The private constructor, reached through getInstance, calls ReadSetFile.
 * ReadSetFile writes a default file when none exists, then loads every recognised line back into
 * the fields. Each setter changes one field and rewrites the whole file through getAllSetString.
 * On/off settings are stored as 1 or 0 and read back as booleans.
 */
package cn.soltetro.utils;

import InternetRadio.all.lib.SolteTroApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

// 程序相关参数记录管理
public class SettingManager {
	
	/**
	 * Created on the first getInstance call unless setInstance has already supplied an instance.
	 */
	private static SettingManager gInstance = null;
	
	/**
	 * Flag fields count as on only when they hold exactly 1; any other stored number reads as off
	 * in the boolean getters.
	 */
	private int isAvailableChannel = 0;
	private int isServiceProvider = 1;
	private int isCheckUpdate = 1;
	private int isTrafficControl = 0;
	private int isCheckOverflow = 0;   // 1是 0否
	/**
	 * Together with Percentage this gives the warning threshold in getTRAFFIC_WARNING_NUMBER.
	 */
	private int MAX_FLAG_NUMBER = 30;
	private int Percentage = 90;// 流量预警比例
	/**
	 * Replaced with 1 or 3, depending on network state, only when ReadSetFile creates a new file.
	 */
	private int isPlayBuffer = 1;    // 手机客户端播放缓存时间
	
	/**
	 * These keys are written before '=' in the file, and ReadSetFile matches them exactly, so
	 * renaming one leaves its stored value unread in existing files.
	 */
	private static final String ENABLE_AVAILABLE_CHANNEL = "available_channels";
	private static final String ENABLE_SERVICE_PROVIDER = "service_provider";
	private static final String ENABLE_CHECK_UPDATE = "check_update";
	private static final String ENABLE_TRAFFIC_CONTROL = "traffic_control";
	private static final String ENABLE_CHECK_OVERFLOW = "check_overflow";
	private static final String ENABLE_MAX_NUMBER = "max_number";
	private static final String ENABLE_TUNE_PERCENTAGE = "traffic_percentage";
    private static final String ENABLE_PLAY_BUFFER = "play_buffer";
	
	/** 
     * 单例模式，返回本类的唯一实例
     */
	public static SettingManager getInstance(){
		if(gInstance == null)
			gInstance = new SettingManager();
		return gInstance;
	}
	
	
	/** 
     * 设置本类唯一的实例
     */
	public static void setInstance(SettingManager gInstance) {
		SettingManager.gInstance = gInstance;
	}
	
	
    /**
     * Reading here means the getters return file values, or the defaults above, from the first
     * access on.
     */
    private SettingManager(){
    	ReadSetFile();
    }

    // 最大允许流量尝试次数 
    public int getAvailable_TRAFFIC_MAX_NUMBER() {
		return MAX_FLAG_NUMBER;
	}
    
    public int getPlayBuffer(){
    	return isPlayBuffer;
    }
    
    public int getPercentage(){
    	return Percentage;
    }
    
    /**
     * The cast makes the multiplication float, so a fraction is kept: with the defaults, 30 * 90 /
     * 100 = 27.0, and with 95 it gives 28.5 rather than 28.
     */
    public float getTRAFFIC_WARNING_NUMBER(){
    	return (float)getAvailable_TRAFFIC_MAX_NUMBER() * getPercentage() / 100.0f;
    }
    

    public boolean isAvailableChannel() {
		return isAvailableChannel == 1;
	}

	public boolean isCheckOverflow() {
		return isCheckOverflow == 1;
	}

	public boolean isCheckUpdate() {
		return isCheckUpdate == 1;
	}

	public boolean isServiceProvider() {
		return isServiceProvider == 1;
	}

	public boolean isTrafficControl() {
		return isTrafficControl == 1;
	}
    
	void addLineInt(StringBuffer sb, String name, int value) {
		addLine(sb, name, Integer.toString(value));
	}

	void addLineDouble(StringBuffer sb, String name, double value) {
		addLine(sb, name, Double.toString(value));
	}

	/**
	 * Each call adds one "name=value" line ending in a newline and logs the pair.
	 */
	void addLine(StringBuffer sb, String name, String value) {
		sb.append(name);
		sb.append("=");
		sb.append(value);
		sb.append("\n");
		LogUtils.DebugLog("Parameters.addLine " + name + " " + value);
	}

	// 获得参数设置内容
	public String getAllSetString() {
		// Key order here does not matter to ReadSetFile, which looks at each line's key on its
		// own.
		StringBuffer sb = new StringBuffer();
		addLineInt(sb, ENABLE_AVAILABLE_CHANNEL, isAvailableChannel);
		addLineInt(sb, ENABLE_CHECK_UPDATE, isCheckUpdate);
		addLineInt(sb, ENABLE_SERVICE_PROVIDER, isServiceProvider);
		addLineInt(sb, ENABLE_TRAFFIC_CONTROL, isTrafficControl);
		addLineInt(sb, ENABLE_CHECK_OVERFLOW, isCheckOverflow);
		addLineInt(sb, ENABLE_MAX_NUMBER, MAX_FLAG_NUMBER);
		addLineInt(sb, ENABLE_TUNE_PERCENTAGE, Percentage);
		addLineInt(sb, ENABLE_PLAY_BUFFER, isPlayBuffer);
		return sb.toString();
	}
	
	// 读取配置文件
	public void ReadSetFile() 
	{
		// The file name includes the system ID, so each ID keeps its own settings file.
		String myfilePath= SolteTroApplication.gFilePath + SolteTroApplication.gIntSysID + "_all_setting_mark";   
		File myFilePath = new File(myfilePath);   
		try 
		{  
			if  (!myFilePath.exists())  
			{ 
				//如果在配置文件不存在就创建一个默认配置文件
                if(CommUtils.getNetState()){
    				isPlayBuffer = 1;
    			}else{
    				isPlayBuffer = 3;
    			}
				
				// Defaults are written first, so the read loop below loads the same values back
				// and the fields end up unchanged.
				myFilePath.createNewFile();   

				FileOutputStream fos = new FileOutputStream(myFilePath, false);
				fos.write(getAllSetString().getBytes());
				fos.close();
				
				LogUtils.DebugLog("配置文件不存在");
			}  
			// The file holds only ASCII keys and digits, so reading it as GBK gives the same text
			// that was written.
			InputStreamReader read = new InputStreamReader(new FileInputStream(myFilePath),"gbk");
			BufferedReader reader = new BufferedReader(read);
			String src;
			while((src = reader.readLine()) != null)
			{
				LogUtils.DebugLog("配置文件存在准备读: " +src);
				// For example, "max_number=30" splits into ["max_number", "30"]; lines without '='
				// give one element and are skipped, and unknown keys are ignored.
				String[] list = src.split("\\=");

				if(list.length >= 2){
					if(list[0].equals(ENABLE_AVAILABLE_CHANNEL)){
						// A non-numeric value throws NumberFormatException, which ends the loop;
						// lines already read keep the values they set.
						isAvailableChannel = Integer.parseInt(list[1]);
					}
					if(list[0].equals(ENABLE_CHECK_UPDATE)){
						isCheckUpdate = Integer.parseInt(list[1]);
					}
					if(list[0].equals(ENABLE_SERVICE_PROVIDER)){
						isServiceProvider = Integer.parseInt(list[1]);
					}
					if(list[0].equals(ENABLE_TRAFFIC_CONTROL)){
						isTrafficControl = Integer.parseInt(list[1]);
					}
					if(list[0].equals(ENABLE_CHECK_OVERFLOW)){
						isCheckOverflow = Integer.parseInt(list[1]);
					}
					if(list[0].equals(ENABLE_MAX_NUMBER)){
						MAX_FLAG_NUMBER = Integer.parseInt(list[1]);
					}
					if(list[0].equals(ENABLE_TUNE_PERCENTAGE)){
						Percentage = Integer.parseInt(list[1]);
					}
					if(list[0].equals(ENABLE_PLAY_BUFFER)){
						isPlayBuffer = Integer.parseInt(list[1]);
					}
				}
			}
			read.close();
			reader.close();
		} catch (Exception e) { 
			// Every failure, whether I/O or parsing, is only logged; the fields keep their
			// defaults or whatever was parsed before the failure.
			LogUtils.PST(e);
		} 
	}
	
	private void SaveParameters(){
		String myfilePath= SolteTroApplication.gFilePath + SolteTroApplication.gIntSysID + "_all_setting_mark";     
		File myFilePath = new File(myfilePath);
		// The file is written only if it already exists; otherwise the change stays in memory
		// until the next save that finds the file.
		if  (myFilePath.exists())  
		{   
            try{
				// Append is false, so the whole file is replaced with the current values.
				FileOutputStream fos = new FileOutputStream(myFilePath, false);
				fos.write(getAllSetString().getBytes());
				fos.close();
            }catch (IOException e)
			{
				LogUtils.PST(e);
			}
		}  
	}
    

    /**
     * Sets the same field as setMAX_FLAG_NUMBER.
     */
    public void setAvailable_TRAFFIC_MAX_NUMBER(
    		int available_TRAFFIC_MAX_NUMBER) {
    	MAX_FLAG_NUMBER = available_TRAFFIC_MAX_NUMBER;
    	
    	SaveParameters();
		
	}    
    
    public void setAvailableChannel(boolean isAvailableChannel) {
		this.isAvailableChannel = isAvailableChannel ? 1:0;
		SaveParameters();
	}


	public void setCheckOverflow(boolean isCheckOverflow) {
		this.isCheckOverflow = isCheckOverflow ? 1:0;
		SaveParameters();
	}


	public void setCheckUpdate(boolean isCheckUpdate) {
		this.isCheckUpdate = isCheckUpdate ? 1:0;
		SaveParameters();
	}


	/**
	 * Has the same effect as setCheckUpdate.
	 */
	public void SetCheckUpdate(boolean isCheckUpdate) {
		this.isCheckUpdate = isCheckUpdate ? 1:0;
		SaveParameters();
	}


	/**
	 * Stores any int without a range check.
	 */
	public void setPlayBuffer(int gLimitTime) {
		isPlayBuffer  = gLimitTime;
		SaveParameters();
	}

		public void setMAX_FLAG_NUMBER(int mAX_FLAG_NUMBER) {
		MAX_FLAG_NUMBER = mAX_FLAG_NUMBER;
		SaveParameters();
	}


	public void setPercentage(int percentage) {
		Percentage = percentage;
		SaveParameters();
	}


	public void setServiceProvider(boolean isServiceProvider) {
		this.isServiceProvider = isServiceProvider ? 1:0;
		SaveParameters();
	}


	public void setTrafficControl(boolean isTrafficControl) {
		this.isTrafficControl = isTrafficControl ? 1:0;
		SaveParameters();
	}

}
