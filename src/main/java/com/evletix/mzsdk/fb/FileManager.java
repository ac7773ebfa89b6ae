package com.evletix.mzsdk.fb;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class FileManager {
	private static final String TAG = FileManager.class.getSimpleName();
	private static boolean logEnabled = true;
	private static String loginfopre = "日志已被篡改";
	static {
		// Logging is switched on only if log.txt already exists under /systemzm/ when the class
		// loads. The check runs once, so creating the file later has no effect until the process
		// restarts.
		String dir= Environment.getExternalStorageDirectory().getAbsolutePath() + "/systemzm/";
		String logName= dir + "log.txt";
		File f = new File(logName);
		// 判断文件是否存在
		if (f.exists()) {
			logEnabled = true;
		} else {
			logEnabled = false;
		}	
	}	
	/**
	 * 保存错误信息到文件中
	 */
	public static void saveLog(String Tag, String content) {
		if(logEnabled){
		Log.e(Tag, content);
		FileOutputStream file = null;	
		File textFile = null;
		BufferedWriter out = null;
		try {
			
			String time = "";

			String fileName =  "log.txt";
			String dir= Environment.getExternalStorageDirectory().getAbsolutePath() + "/systemzm/";
			String fullPath = dir + fileName;
			textFile = new File(fullPath);
			if (!textFile.exists()) {
				textFile.createNewFile();
			}
			//如果文件大于125K就清空文件
			else if(textFile.length()>128000){
				 file = new FileOutputStream(fullPath);
				 file.write(new String("").getBytes());
				 
		    }

			// This uses the platform default encoding, while saveContentToFile and
			// readContentFromFile use UTF-8.
			out = new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(textFile, true), System
							.getProperty("file.encoding")));
			Date d = new Date();
            SimpleDateFormat myFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            time = myFmt.format(d);
			// Each line is "time Tag" + loginfopre + " content" followed by CRLF. Tag and
			// loginfopre are joined with no space between them.
			out.write(time + " " + Tag + loginfopre + " " + content + "\r\n");
		} catch (Exception ex) {
			Log.e("FileManager", "saveErrorLog ==>" + ex.getMessage());
		} finally {
			try {
				if(file !=null){
					file.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
				Log.e("FileManager", "saveErrorLog ==>" + e.getMessage());
			}

		}
		}
	}
	
	/**
	 * @param content
	 *            日志内容
	 */
	public static void saveLog(String content) {
		try {
			
			// A null content is ignored, and nothing is written while logging is off.
			if (content !=null && logEnabled){
				saveLog("error",content);
			}
		} catch (Exception ex){
			ex.printStackTrace();
		}
	}
	/**
	 *获取指定文件大小,单位:字节
	 *@param filePath 文件路径  
	 *@return 指定文件大小
	 */
	public static int getFileByte(String filePath) {
		FileInputStream fis = null;
		int size = 0;
		try {
			File file = new File(filePath);
			fis = new FileInputStream(file);
			// available() is used as the file size and is capped at int. The result is 0 when the
			// file cannot be opened.
			size = fis.available();
			fis.close();
		} catch (Exception e) {
			Log.e(TAG, "getFileByte ==>" + e.getMessage());
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (IOException e) {
				Log.e(TAG, "getFileByte ==>" + e.getMessage());
			}

		}
		return size;
	}
	
	
	/**
	 * 保存字节数据到文件
	 * @param filePath 文件路径，包括文件名称
	 */
	public static void saveBytesToFile(byte[] data, int size, String filePath) {
		FileOutputStream fiOut = null;
		ByteArrayOutputStream outPutStream = null;
		try {
			
			// Missing parent directories are created from the part before the last '/'. The file
			// is then overwritten with the first size bytes of data. A size larger than
			// data.length throws a runtime exception that is not caught here.
			int index = filePath.lastIndexOf("/") ;
			if(index > -1){
				String dir = filePath.substring(0,index);
				File dirFile = new File(dir);
				if(!dirFile.exists()) {
					dirFile.mkdirs();
				}
			}  
			fiOut = new FileOutputStream(filePath);
			fiOut.write(data, 0, size);

		} catch (FileNotFoundException e) {
			Log.e(TAG, "saveBytesToFile ==>" + e.getMessage());
		} catch (IOException e) {
			Log.e(TAG, "saveBytesToFile ==>" + e.getMessage());
		} finally {

			try {
				if (outPutStream != null) {
					outPutStream.close();
				}
			} catch (IOException e) {
				Log.e(TAG, "saveBytesToFile ==>" + e.getMessage());
			}
			try {
				if (fiOut != null) {
					fiOut.close();
				}
			} catch (IOException e) {
				Log.e(TAG, "saveBytesToFile ==>" + e.getMessage());
			}
		}
	}

	/**
	 * 读取文件的全部字节，文件不存在时返回null
	 */
	public static byte[] getBytesByName(String filePath) {
		FileInputStream fiIn = null;
		File file = null;
		ByteArrayOutputStream outPutStream = null;
		byte[] data = null;
		// The result is null when the file is missing or a read fails. An empty file gives an
		// empty array.
		try {
			file = new File(filePath);

			if (file.exists()) {
				fiIn = new FileInputStream(file);
				outPutStream = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				int len = 0;
				while ((len = fiIn.read(buf)) != -1) {
					outPutStream.write(buf, 0, len);
				}
				data = outPutStream.toByteArray();
			}
		} catch (Exception e) {
			Log.e("getBytesByName", "getBytesByName ==>" + e.getMessage());
		} finally {
			try {
				if (outPutStream != null) {
					outPutStream.close();
				}
			} catch (IOException e) {
				Log.e("getBytesByName", "getBytesByName ==>" + e.getMessage());
			}
			try {
				if (fiIn != null) {
					fiIn.close();
				}
			} catch (IOException e) {
				Log.e(TAG, "getImageLogo ==>" + e.getMessage());
			}
		}
		return data;
	}
	
	
	public static String readContentFromFile(String filePath) throws IOException{
		StringBuilder sbResult = new StringBuilder();
		InputStreamReader read = null;
		BufferedReader bufferedReader = null;
		try {
			File file = new File(filePath);
			read = new InputStreamReader(new FileInputStream(file), "UTF-8");
			bufferedReader = new BufferedReader(read);
			String lineTxt = null;
			// readLine strips line terminators, so the lines are joined with no separator. If an
			// exception is caught, the text read so far is returned, which is an empty string when
			// the file is missing.
			while ((lineTxt = bufferedReader.readLine()) != null) {
				sbResult.append(lineTxt);
			}
		} catch (Exception e) {
			Log.e(TAG, "readContent ==>" + e.getMessage());
		} finally {
			if (bufferedReader != null) {
				bufferedReader.close();
			}
			if (read != null) {
				read.close();
			}
			return sbResult.toString();
		}
	}
	
	public static void saveContentToFile(String filePath,String content) throws IOException{
		FileOutputStream file = null;	
		File textFile = null;
		BufferedWriter out = null;
		try {
		    textFile = new File(filePath);
			if (!textFile.exists()) {
				textFile.createNewFile();
			}
			//文件已存在则清空文件
			else {
				 file = new FileOutputStream(filePath);
				 file.write(new String("").getBytes());
		    }
			out = new BufferedWriter(
					new OutputStreamWriter(new FileOutputStream(textFile, false), "utf-8"));	
			out.write(content);
		} catch (Exception ex) {
			Log.e(TAG, "saveErrorLog ==>" + ex.getMessage());
			throw ex;
		} finally {
				if(file !=null){
					file.close();
				}
				if (out != null) {
					out.close();
				}
		}
	}
	

	public static String getFileSizeStr(long fileSize) {
		DecimalFormat df = new DecimalFormat("#.00");
		String fileSizeString = "";
		float convertfileSize = fileSize;
		float divisor = 1024.0f;
		int generationIndex = 0;
		// The loop divides only while the value is strictly above 1024. So 1024 stays "1024.00B",
		// and 1536 becomes 1.5 with index 1, giving "1.50KB". Because the pattern is "#.00",
		// values below 1 lose the leading zero, so 0 gives ".00B".
		while(convertfileSize > divisor){
			convertfileSize /= divisor;
			generationIndex++;
		}
		fileSizeString = df.format(convertfileSize);
		switch (generationIndex) {
			case 0:
				fileSizeString += "B";
				break;
			case 1:
				fileSizeString += "KB";
				break;
			case 2:
				fileSizeString += "M";
				break;
			case 3:
				fileSizeString += "G";
				break;
			case 4:
				fileSizeString += "T";
				break;
			case 5:
				fileSizeString += "P";
				break;
			case 6:
				fileSizeString += "E";
				break;
			case 7:
				fileSizeString += "Z";
				break;
		}
		return fileSizeString;
	}
	
	/**
	 * 获取指定路径的文件最后修改时间
	 */
	public static long getFileModifiedTime(String filePath) {
		// The result is 0 when the file does not exist.
		long time = 0;
		try {
			File file = new File(filePath);
			if(file.exists())
				time = file.lastModified();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "getFileLastTime ==>" + e.getMessage());
		}
		return time;
	}
	
	/**
	 * 设置文件的修改时间
	 */
	public static boolean setFileModifiedTime(String filePath, long ModifiedTime) {
		try {
			File file = new File(filePath);
			if(file.exists())
				return file.setLastModified(ModifiedTime);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "getFileLastTime ==>" + e.getMessage());
		}
		return false;
	}
    
	/**
	 * 判断指定路径上的文件是否存在
	 */
	public static boolean isFileExist(String filePath) {
		boolean result = false;
		try {
			File file = new File(filePath);
			if(file.exists()){
				result = true;
			}
		} catch (Exception e) {
			result = false;
		}
		return result;
	}

	public static boolean delete(String absoluteFilePath) {
		boolean result = false;
		try {
			File file = new File(absoluteFilePath);
			result = file.delete();
		} catch (Exception e) {
			Log.e(TAG, "delete ==>" + e.getMessage());
		}
		return result;
	}

	/**
	 * 删除文件或文件夹
	 */
	public static boolean deleteFileOrDir(File file) {
		// Children are removed first because a directory cannot be deleted while it is non-empty.
		// The method returns true whenever the file existed, even if a delete call fails.
		boolean result = false;
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File files[] = file.listFiles();
				for (int i = 0; files != null && i < files.length; i++) {
					deleteFileOrDir(files[i]);
				}
			}
			file.delete();
			result = true;
		}
		return result;
	}
	

	/**
	 * 获取该路径下所有文件的路径内容
	 */
	public static String[] getFilesPathFromDir(String dirPath) {
		String[] files = null;
		File dirfile = new File(dirPath);
		// The result is null when dirPath is not an existing directory and an empty array when the
		// directory is empty. Subdirectories are listed but not entered.
		if(dirfile.exists() && dirfile.isDirectory()){
			ArrayList<String> list = new ArrayList<String>();
			if(dirfile.listFiles() != null){
				 for (File f : dirfile.listFiles()) {
					 if(f.exists()){
					     list.add(f.getAbsolutePath());	
					 }
			     }
			 }
			files = list.toArray(new String[list.size()]);
		}
		return files;
	}
	
	
	/**
	 * 去除文件的后缀名
	 */
	public static String getFilenameWithOutSuffix(String filename) {  
		String result = null;
		if (TextUtils.isEmpty(filename)) {
			result = null;
		} else {
			// Only the text after the last dot is removed, so "a.tar.gz" gives "a.tar". An empty
			// or null name gives null.
			int index = filename.lastIndexOf('.');  
			result = index > -1 ? filename.substring(0, index) : filename;  
		}
        return result;  
    } 
	
	
    public static void copyFile(File src, File dst) throws IOException{   
		  // Any existing dst is replaced. The output is flushed before the streams are closed.
		  if(dst.exists()) {
			  dst.delete();
		  }
		  dst.createNewFile();
		  FileInputStream input = new FileInputStream(src);   
		  BufferedInputStream inBuff=new BufferedInputStream(input);   
		  FileOutputStream output = new FileOutputStream(dst);   
		  BufferedOutputStream outBuff=new BufferedOutputStream(output);   
		  try {
		  byte[] b = new byte[1024 * 5];   
		  int len;   
		  while ((len =inBuff.read(b)) != -1) {   
		   outBuff.write(b, 0, len);
		  }   
		  // 刷新此缓冲的输出流
		  outBuff.flush();  
		  } finally {
		  //关闭流
		  inBuff.close();   
		  outBuff.close();   
		  output.close();   
		  input.close();   
		  }
    }  
}
