package com.dorvemex.nca.connector.service;

import com.dorvemex.nca.connector.model.Email;

import java.io.File;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

import javax.mail.Message;
import javax.mail.MessagingException;

/**
 * Service for emails work implementation
 */
public interface EmailService {

	/**
	 * Sends email to user with specified message
	 *
	 * @param smtpHost
	 * @param username
	 * @param password
	 * @param smtpPort
	 * @param from
	 * @param to
	 * @param subject
	 * @param body
	 * @param attachment attachment file (optional)
	 * @param useHtml use HTML in message body
	 * @param sslEnable use ssl encryption if <b>true</b> or tls if <b>false</b>
	 * @throws MessagingException
	 */
	void send(String smtpHost, String username, String password, int smtpPort, String from, String to, String subject, String body, Optional<File> attachment, boolean useHtml, boolean sslEnable) throws MessagingException;

	/**
	 * Removes all messages in inbox. <b>Warning: Use only if you know what you are doing!</b>
	 *
	 * @param pop3or5
	 * @param user
	 * @param password
	 * @param port
	 */
	void clearAllInboxEmails(String pop3or5, String user, String password, int port);

	/**
	 * Removes all messages in inbox passed through specified predicate function. <b>Warning: Use only if you know what you are doing!</b>
	 *
	 * @param pop3or5 pop3 or pop5 string
	 * @param user user name
	 * @param password user password
	 * @param port pop port
	 * @param filter predicate function
	 */
	void clearFilteredInboxEmails(String pop3or5, String user, String password, int port, Predicate<Message> filter);

	/**
	 * Extracts attachments from messages in user email inbox folder
	 *
	 * @param pop3or5 pop3 or pop5 string
	 * @param user user name
	 * @param password user password
	 * @param port port
	 * @param folder message folder
	 * @param deleteMessage if <b>true</b> only, message where attachment was found will be deleted from server
	 * @param extractInlineAttachments extract inline attachments or not
	 * @return extracted attachments
	 */
	List<Email> getAttachments(String pop3or5, String user, String password, int port, String folder, boolean deleteMessage, boolean extractInlineAttachments);

}
