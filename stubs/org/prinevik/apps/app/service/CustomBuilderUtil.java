// Stand-in for the host.
package org.prinevik.apps.app.service;

import freemarker.template.Configuration;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import javax.servlet.http.HttpServletRequest;
import org.prinevik.apps.app.model.CustomBuilder;
import org.prinevik.commons.util.LogUtil;

public class CustomBuilderUtil {

	public static String generateHtml(CustomBuilder builder, String templatePath, Map model, HttpServletRequest request) {
		try {
			Configuration configuration = new Configuration(Configuration.VERSION_2_3_34);
			configuration.setClassForTemplateLoading(builder.getClass(), "/");
			StringWriter writer = new StringWriter();
			configuration.getTemplate(templatePath).process(model, writer);
			return writer.toString();
		} catch (Exception e) {
			LogUtil.error(CustomBuilderUtil.class.getName(), e, templatePath);
			return "";
		}
	}

	public static String getJsonDefinition(String id) {
		try {
			return new String(Files.readAllBytes(Paths.get(System.getProperty("builder.dir", "."), id + ".json")), "UTF-8");
		} catch (IOException e) {
			return null;
		}
	}
}
