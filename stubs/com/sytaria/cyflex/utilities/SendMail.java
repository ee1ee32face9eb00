/*
 * Stand-in for the site's CyFlex library class SendMail: sends mail with
 * attachments through the SMTP server named by setMailServerSession, by
 * Jakarta Mail (angus-mail), with only the members that IDEM Reporting calls.
 */
package com.sytaria.cyflex.utilities;

import java.io.File;
import java.util.Properties;

import jakarta.mail.Message;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

public class SendMail
{
	private static Session session;

	/**
	 * Name the SMTP server as host:port (port 25 when left out).
	 */
	public static void setMailServerSession(String server)
	{
		String parts[] = server.trim().split(":");
		Properties properties = new Properties();
		properties.put("mail.smtp.host", parts[0]);
		properties.put("mail.smtp.port", parts.length > 1 ? parts[1] : "25");
		session = Session.getInstance(properties);
	}

	/**
	 * Send a message with the files attached under the given names.
	 * @param toAddresses comma separated recipients
	 * @return null when sent, else the error's text
	 */
	public static String sendMail(String from, String toAddresses, String subject, String message,
		File attachments[], String attachmentNames[])
	{
		try
		{
			MimeMessage mimeMessage = new MimeMessage(session);
			mimeMessage.setFrom(new InternetAddress(from));
			mimeMessage.setRecipients(Message.RecipientType.TO, InternetAddress.parse(toAddresses));
			mimeMessage.setSubject(subject);

			MimeMultipart multipart = new MimeMultipart();
			MimeBodyPart text = new MimeBodyPart();
			text.setText(message == null ? "" : message);
			multipart.addBodyPart(text);

			for (int i = 0; i < attachments.length; i++)
			{
				MimeBodyPart attachment = new MimeBodyPart();
				attachment.attachFile(attachments[i]);
				attachment.setFileName(attachmentNames[i]);
				multipart.addBodyPart(attachment);
			}

			mimeMessage.setContent(multipart);
			Transport.send(mimeMessage);

			return(null);
		}
		catch (Exception e)
		{
			return(e.toString());
		}
	}
}
