/*
 * Maps codepage names to charset names, using properties loaded once from two classpath resources
 * when the class initialises. The default resource is read first and the optional second one is
 * merged over it, so a key present in both takes the second value. get looks up a codepage and
 * falls back to the JVM default charset when the name is null or unmapped, while getCodepage
 * searches in the other direction. Missing or unreadable resources are logged rather than thrown,
 * which can leave the map partly or wholly empty.
 */
package com.telmerex.util;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CodepageMapUtil {
	private static final Logger LOG = LoggerFactory.getLogger(CodepageMapUtil.class);

	private static final String DEFAULT_CODEPAGE_ENCODING_MAPPING_FILE = "default_codepage_encoding.properties";
	private static final String CODEPAGE_ENCODING_MAPPING_FILE = "codepage_encoding.properties";
	/**
	 * Built through a throwaway instance because the loaders reach the class loader via
	 * getClass(); the map is filled once here and the public methods only read it.
	 */
	private static Properties codePageEncodingMapping = new CodepageMapUtil()
					.initCodePageEncodingMapping();

	private CodepageMapUtil() {
	}

	public static String get(String codepage) {
		if (codepage == null) {
			String defaultCharset = Charset.defaultCharset().name();
			LOG.debug("codepage is null, returning default charset: {}", defaultCharset);
			return defaultCharset;
		}

		// A null codepage and an unmapped one give the same result, so a caller cannot tell an
		// unknown codepage from one mapped to the default charset's name.
		String charset = codePageEncodingMapping.getProperty(codepage);
		if (charset == null) {
			String defaultCharset = Charset.defaultCharset().name();
			LOG.debug("No mapping found for codepage '{}', returning default charset: {}",
							codepage, defaultCharset);
			return defaultCharset;
		}

		LOG.trace("codepage '{}' maps to charset: {}", codepage, charset);
		return charset;
	}

	public static String getCodepage(String encoding) {
		// Linear scan by exact, case-sensitive value match; if several codepages map to the same
		// encoding, whichever the Properties iteration reaches first wins, and null comes back
		// when none matches.
		Set<Map.Entry<Object, Object>> mappings = codePageEncodingMapping.entrySet();
		String codePage = null;
		for (Map.Entry<Object, Object> mapping : mappings) {
			if (mapping.getValue() != null && mapping.getValue().equals(encoding)) {
				codePage = (String) mapping.getKey();
				break;
			}
		}
		return codePage;
	}

	private Properties initCodePageEncodingMapping() {
		Properties codepageEncodings = new Properties();
		setAllCodePageEncodingMappings(codepageEncodings);
		return codepageEncodings;
	}

	private void setAllCodePageEncodingMappings(Properties codePageEncodingMapping) {
		// Order matters: the defaults load first so that putAll in the extra loader can overwrite
		// them.
		setDefaultCodePageEncodingMappings(codePageEncodingMapping);
		setExtraCodePageEncodingMappings(codePageEncodingMapping);
	}

	private void setDefaultCodePageEncodingMappings(Properties codePageEncodingMapping) {
		InputStream inputStream = getClass().getClassLoader()
						.getResourceAsStream(DEFAULT_CODEPAGE_ENCODING_MAPPING_FILE);

		if (inputStream == null) {
			LOG.error("Could not find default codepage-encoding mapping file: {}",
							DEFAULT_CODEPAGE_ENCODING_MAPPING_FILE);
		}
		else {
			LOG.info("Reading default codepage-encoding mappings from: {}",
							DEFAULT_CODEPAGE_ENCODING_MAPPING_FILE);
			try {
				codePageEncodingMapping.load(inputStream);
			}
			catch (IOException e) {
				LOG.error("Could not read default codepage-encoding mapping file {}",
								DEFAULT_CODEPAGE_ENCODING_MAPPING_FILE, e);
			}
			finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					}
					catch (IOException e) {
						LOG.warn("Error closing file: {}",
										DEFAULT_CODEPAGE_ENCODING_MAPPING_FILE, e);
					}
				}
			}
		}
	}

	private void setExtraCodePageEncodingMappings(Properties codePageEncodingMapping) {
		InputStream inputStream = getClass().getClassLoader()
						.getResourceAsStream(CODEPAGE_ENCODING_MAPPING_FILE);

		if (inputStream == null) {
			LOG.debug("No additional codepage-encoding mapping file found at {}, "
							+ "will just use defaults", CODEPAGE_ENCODING_MAPPING_FILE);
		}
		else {
			LOG.info("Overriding default codepage-encoding mappings with "
							+ "additional mappings from: {}", CODEPAGE_ENCODING_MAPPING_FILE);
			try {
				// Reading into a separate Properties means a read that fails partway adds nothing,
				// leaving the loaded defaults as they were.
				Properties additionalCodePageMappings = new Properties();
				additionalCodePageMappings.load(inputStream);

				codePageEncodingMapping.putAll(additionalCodePageMappings);
			}
			catch (IOException e) {
				LOG.error("Could not read additional codepage-encoding mapping file: {}",
								CODEPAGE_ENCODING_MAPPING_FILE, e);
			}
			finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					}
					catch (IOException e) {
						LOG.warn("Error closing file: {}", CODEPAGE_ENCODING_MAPPING_FILE, e);
					}
				}
			}
		}
	}
}
