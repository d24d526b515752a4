// Stand-in for the app's server: reads the multipart/form-data bodies of uploads.
package com.dalrator.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

final class Multipart {

	/** Text fields by name, and under "files" the file parts: name, filename, size and data (base64). */
	static Map<String, Object> parse(String contentType, byte[] body) {
		Map<String, Object> out = new HashMap<>();
		JSONArray files = new JSONArray();
		out.put("files", files);
		int b = contentType == null ? -1 : contentType.indexOf("boundary=");
		if (b < 0)
			return out;
		String boundary = contentType.substring(b + 9).split(";")[0].trim().replace("\"", "");
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delimiter, 0);
		while (pos >= 0) {
			int start = pos + delimiter.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')
				break;
			int next = indexOf(body, delimiter, start);
			if (next < 0)
				break;
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headerEnd < 0 || headerEnd > next)
				break;
			String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
			int dataStart = headerEnd + 4, dataEnd = next - 2;
			String name = attribute(headers, "name"), filename = attribute(headers, "filename");
			if (filename == null) {
				out.put(name, new String(body, dataStart, dataEnd - dataStart, StandardCharsets.UTF_8));
			} else {
				JSONObject f = new JSONObject();
				f.put("name", name);
				f.put("filename", filename);
				f.put("size", dataEnd - dataStart);
				byte[] data = Arrays.copyOfRange(body, dataStart, dataEnd);
				f.put("data", Base64.getEncoder().encodeToString(data));
				files.add(f);
			}
			pos = next;
		}
		return out;
	}

	private static String attribute(String headers, String key) {
		for (String part : headers.split(";")) {
			String p = part.trim();
			if (p.startsWith(key + "=\""))
				return p.substring(key.length() + 2, p.indexOf('"', key.length() + 2));
		}
		return null;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++)
				if (data[i + j] != pattern[j])
					continue outer;
			return i;
		}
		return -1;
	}
}
