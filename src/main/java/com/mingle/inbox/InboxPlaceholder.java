/*
 * Declares an empty final class with no fields or methods.
 */
package com.mingle.inbox;

public final class InboxPlaceholder {

}
