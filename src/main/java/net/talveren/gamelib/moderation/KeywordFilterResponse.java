package net.talveren.gamelib.moderation;

/**
 * The type of an answer of the moderation server, once parsed.
 */
public interface KeywordFilterResponse
{
}
