/*
 * Reads bundled raw resources. readFileUrl parses a properties resource into a plain map, initFile
 * copies a second resource into private app files once, and deleteAppRaw removes that copy so the
 * next initFile copies it again.
 */
package com.lanvovia.constellation.service.baseData;

import android.content.Context;

import com.lanvovia.constellation.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * 读取res/raw下的配置：服务器地址和应用设置文件
 */
public class RawTemplate {
	/** 应用设置文件名（应用私有目录下） */
	private static final String SETTING_FILE = "wqappsetting";
	private Context context;

	public RawTemplate(Context context) {
		this.context = context;
	}

	/**
	 * 读取res/raw/serverurl中的服务器地址
	 * @return 键（如SERVER_SOFT_URL）到地址的Map
	 */
	public Map<String, String> readFileUrl() throws IOException {
		Properties properties = new Properties();
		InputStream in = context.getResources().openRawResource(R.raw.serverurl);
		try {
			// A UTF-8 reader lets values hold non-Latin text, which loading from the byte stream
			// would read as ISO-8859-1.
			properties.load(new InputStreamReader(in, "UTF-8"));
		} finally {
			in.close();
		}
		HashMap<String, String> map = new HashMap<String, String>();
		// Copying gives callers a String-typed map. A key repeated in the file keeps the last
		// value read.
		for (String key : properties.stringPropertyNames()) {
			map.put(key, properties.getProperty(key));
		}
		return map;
	}

	/** 第一次运行时把res/raw/wqappsetting复制为应用设置文件，已存在则不动 */
	public void initFile() throws IOException {
		// getFileStreamPath names the same private file that openFileOutput writes, so an existing
		// copy is left as it is.
		if (context.getFileStreamPath(SETTING_FILE).exists()) {
			return;
		}
		InputStream in = context.getResources().openRawResource(R.raw.wqappsetting);
		try {
			OutputStream out = context.openFileOutput(SETTING_FILE, Context.MODE_PRIVATE);
			try {
				byte[] buffer = new byte[1024];
				int len;
				// Copies in 1024-byte chunks and writes only the len bytes each read returned.
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	/** 删除initFile生成的应用设置文件，新安装包启动时重新生成 */
	public void deleteAppRaw() {
		context.deleteFile(SETTING_FILE);
	}
}
