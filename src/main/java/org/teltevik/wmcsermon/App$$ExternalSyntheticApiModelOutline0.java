/*
 * Empty synthetic class with no members, fields or methods at all.
 */
package org.teltevik.wmcsermon;

public final /* synthetic */ class App$$ExternalSyntheticApiModelOutline0 {
}
