/*
 * Gives the leading part of a key that KeyWorker.token builds.
 */
package com.gv.card.service.commons.key;

public interface Filter {

    String filterName();
}
