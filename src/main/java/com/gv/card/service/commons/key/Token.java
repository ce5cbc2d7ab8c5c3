/*
 * Gives the trailing part of a key that KeyWorker.token builds, and matches a name.
 */
package com.gv.card.service.commons.key;

public interface Token {

    String tokenName();

    boolean equalsName(String name);
}
