/*
 * Reads the whole text file at the path given to the constructor and returns its contents as one
 * string, or null when the file does not exist.
 */
package InternetRadio.all.local_file_operate;

import cn.soltetro.utils.LogUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class ReadFileInfoFromLocal
{	
	private String pathFile;
	public ReadFileInfoFromLocal(String pathFile){
		this.pathFile = pathFile;
	}
	public String fileReader(){
		StringBuilder sb = new StringBuilder();
		FileReader fr = null;
		BufferedReader br=null;
        File file=new File(pathFile);
        if(!file.exists()){
         LogUtils.DebugLog("file is not exists");
         return null;
        
        }
        
        try{
         fr=new FileReader(file);
         br=new BufferedReader(fr);
         String s = null;
         // Every line, the last one included, gets "\n\r" appended, so a three-line file yields
         // three such pairs; if an exception occurs part way, the text read so far is returned.
         while((s=br.readLine())!=null){
          sb.append(s+"\n\r");
         
         }
        }catch(Exception e){
         LogUtils.DebugLog(e);
        }finally{
         try {
        	 fr.close();
          br.close();
         } catch (Exception e) {
        	 LogUtils.DebugLog(e);
         }
        }
        return sb.toString();
   
    }
	
}
