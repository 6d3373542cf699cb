/*
 * Sends mail over SMTP with an optional file attachment, and clears or reads a POP3 mailbox
 * folder. Every mailbox operation goes through deleteMessages, which opens the folder read-write,
 * sets each message's deleted flag to the predicate's answer, and expunges on close. Attachment
 * extraction runs inside that predicate, so files are collected as a side effect while the
 * deletion decision is made.
 */
package com.dorvemex.nca.connector.service;

import com.dorvemex.nca.connector.model.Email;

import java.io.*;
import java.util.*;
import java.util.function.Predicate;

import javax.mail.*;
import javax.mail.internet.*;

/**
 * {@link EmailService} on JavaMail
 */
public class EmailServiceImpl implements EmailService {

	public void send(String smtpHost, String username, String password, int smtpPort, String from, String to, String subject, String body, Optional<File> attachment, boolean useHtml, boolean sslEnable) throws MessagingException {
		Properties properties = new Properties();
		properties.put("mail.smtp.host", smtpHost);
		properties.put("mail.smtp.port", smtpPort);
		// With sslEnable the connection uses implicit SSL, otherwise STARTTLS; only one of the two
		// keys is ever set.
		properties.put(sslEnable ? "mail.smtp.ssl.enable" : "mail.smtp.starttls.enable", "true");
		MimeMessage message = new MimeMessage(Session.getInstance(properties));
		message.setFrom(from);
		message.setRecipients(Message.RecipientType.TO, to);
		message.setSubject(subject);
		MimeBodyPart text = new MimeBodyPart();
		text.setText(body, "UTF-8", useHtml ? "html" : "plain");
		Multipart multipart = new MimeMultipart(text);
		if (attachment.isPresent()) {
			MimeBodyPart file = new MimeBodyPart();
			try {
				// A null content type lets JavaMail choose one, and base64 keeps the file's bytes
				// intact.
				file.attachFile(attachment.get(), null, "base64");
			} catch (IOException e) {
				throw new MessagingException(e.getMessage(), e);
			}
			multipart.addBodyPart(file);
		}
		message.setContent(multipart);
		Transport.send(message, username, password);
	}

	public void clearAllInboxEmails(String pop3or5, String user, String password, int port) {
		clearFilteredInboxEmails(pop3or5, user, password, port, message -> true);
	}

	public void clearFilteredInboxEmails(String pop3or5, String user, String password, int port, Predicate<Message> filter) {
		deleteMessages(pop3or5, user, password, port, "INBOX", filter);
	}

	public List<Email> getAttachments(String pop3or5, String user, String password, int port, String folder, boolean deleteMessage, boolean extractInlineAttachments) {
		List<Email> attachments = new ArrayList<>();
		// extract is evaluated before deleteMessage, so attachments are collected even when
		// nothing is deleted; a message is deleted only if it yielded at least one attachment.
		deleteMessages(pop3or5, user, password, port, folder, message -> extract(message, attachments, extractInlineAttachments) && deleteMessage);
		return attachments;
	}

	private void deleteMessages(String host, String user, String password, int port, String folderName, Predicate<Message> delete) {
		// The store protocol is always pop3, whatever the host parameter is named.
		try (Store store = Session.getInstance(new Properties()).getStore("pop3")) {
			store.connect(host, port, user, password);
			Folder folder = store.getFolder(folderName);
			folder.open(Folder.READ_WRITE);
			for (Message message : folder.getMessages()) {
				// Passing false clears the deleted flag explicitly rather than leaving it
				// untouched.
				message.setFlag(Flags.Flag.DELETED, delete.test(message));
			}
			// Closing with true expunges every message flagged above.
			folder.close(true);
		} catch (MessagingException e) {
			throw new IllegalStateException(e);
		}
	}

	private boolean extract(Part part, List<Email> attachments, boolean extractInlineAttachments) {
		// Recursive calls add to the same list, so comparing sizes counts nested finds too, e.g.
		// size 2 becoming 3 returns true.
		int extracted = attachments.size();
		try {
			if (part.isMimeType("multipart/*")) {
				Multipart multipart = (Multipart) part.getContent();
				for (int i = 0; i < multipart.getCount(); i++) {
					extract(multipart.getBodyPart(i), attachments, extractInlineAttachments);
				}
			} else if (part.getFileName() != null && (extractInlineAttachments || Part.ATTACHMENT.equalsIgnoreCase(part.getDisposition()))) {
				attachments.add(new Email(part.getFileName(), part.getInputStream().readAllBytes()));
			}
		} catch (MessagingException | IOException e) {
			throw new IllegalStateException(e);
		}
		return attachments.size() > extracted;
	}

}
