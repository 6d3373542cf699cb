package com.dorvemex.nca.connector.model;

/**
 * Attachment extracted from email
 */
public record Email(String fileName, byte[] content) {
}
