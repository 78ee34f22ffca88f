package com.smarthome.net;

import com.smarthome.config.SystemProperty;

import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * One plain-text mail (the crash report of Talk99Application.sendCrashReport), sent by SMTP.
 * Server, port and addresses are the prefs mailSmtpHost, mailSmtpPort, mailFrom and mailTo, with
 * the defaults below when unset.
 */
public class Mail {

    private static final String SMTP_HOST = "smtp.example";
    private static final int SMTP_PORT = 25;
    private static final String FROM = "crash-report@talk99.example";
    private static final String TO = "android-crash@talk99.example";

    private String subject;
    private String body;

    public Mail(String subject, String body) {
        this.subject = subject;
        this.body = body;
    }

    /**
     * Sends the mail and returns when the server has taken it; throws when it could not be sent.
     */
    public void send() throws MessagingException {
        Properties properties = new Properties();
        properties.put("mail.transport.protocol", "smtp");
        properties.put("mail.smtp.host", SystemProperty.getProperty("mailSmtpHost", SMTP_HOST));
        properties.put("mail.smtp.port", String.valueOf(SystemProperty.getProperty("mailSmtpPort", SMTP_PORT)));
        properties.put("mail.smtp.connectiontimeout", "20000");
        properties.put("mail.smtp.timeout", "20000");
        Session session = Session.getInstance(properties);

        MimeMessage message = new MimeMessage(session);
        message.setFrom(new InternetAddress(SystemProperty.getProperty("mailFrom", FROM)));
        message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(SystemProperty.getProperty("mailTo", TO)));
        message.setSubject(subject, "UTF-8");
        message.setText(body, "UTF-8");
        message.setSentDate(new Date());
        Transport.send(message);
    }
}
