/*
 * Carries one answer; data stays null when the server sent none.
 */
package com.wellaren.service.forum;

/** A forum server's answer: whether it succeeded, its message, and its data. */
public final class ServiceResult<T> {
    public boolean success;
    public String message;
    public T data;
}
