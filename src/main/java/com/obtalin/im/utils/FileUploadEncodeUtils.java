/*
 * Builds the encoded query string that a file upload sends as its "param" field, from alternating
 * key and value arguments.
 */
package com.obtalin.im.utils;

import com.obtalin.url.URLParam;

import java.util.HashMap;

public class FileUploadEncodeUtils {

	public static String encodeParams(String... args){
        URLParam params = new URLParam();
		if (args.length > 0) {
			// An odd number of arguments throws, since each key needs a value. For example, ("a",
			// "1", "b") fails, and no arguments give an empty parameter set.
			if (args.length % 2 != 0) {
				throw new RuntimeException("Key和Value必须成对出现");
			}

			for (int i = 0, count = args.length / 2; i < count; i++) {
				params.putString(args[i * 2], args[i * 2 + 1]);
			}
		}
        return params.buildEncodedQuery(true);
	}

	/**
	 * 返回文件上传接口“param”字段的必要附加字段
	 */
	public static HashMap buildUploadParams(int toUid) {
		HashMap params = new HashMap();
		// A negative toUid is replaced by 188 before it is encoded.
		String param = encodeParams("cmd","im.upload","toUid", String.valueOf(toUid < 0 ? 188: toUid));
		params.put("param", param);
		
		return params;
	}
}
