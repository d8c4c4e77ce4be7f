package com.telsafen.android.theme;

import com.telsafen.android.cards.ManifestParseException;
import com.telsafen.android.cards.ParseUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Locale;

/**
 * Reads and writes theme text: one "NAME=value" line per Theme entry, a colour as AARRGGBB (or
 * any form ParseUtil.parseColor reads), a size as a number, a path as it is. Entries the text does
 * not name keep their defaults; lines that do not parse are skipped.
 */
public abstract class ThemeLoader {

	protected boolean load(InputStream stream) throws IOException {
		for (Theme theme : Theme.values())
			theme.restoreDefault();
		BufferedReader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
		String line;
		while ((line = reader.readLine()) != null) {
			int index = line.indexOf('=');
			if (line.startsWith("#") || index <= 0)
				continue;
			String value = line.substring(index + 1).trim();
			try {
				Theme theme = Theme.valueOf(line.substring(0, index).trim());
				switch (theme.getType()) {
					case ThemeType.COLOR:
						theme.setColor(ParseUtil.parseColor(value));
						break;
					case ThemeType.SIZE:
					case ThemeType.TEXT_SIZE:
						theme.setSize(Float.parseFloat(value));
						break;
					default:
						theme.setPath(value);
				}
			} catch (IllegalArgumentException | ManifestParseException e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	protected void store(OutputStream stream) throws IOException {
		Writer writer = new OutputStreamWriter(stream, "UTF-8");
		for (Theme theme : Theme.values()) {
			String value;
			switch (theme.getType()) {
				case ThemeType.COLOR:
					value = String.format(Locale.US, "%08X", theme.getColor());
					break;
				case ThemeType.SIZE:
				case ThemeType.TEXT_SIZE:
					value = Float.toString(theme.getSize());
					break;
				default:
					value = theme.getPath();
			}
			writer.write(theme.name() + "=" + value + "\n");
		}
		writer.flush();
	}
}
