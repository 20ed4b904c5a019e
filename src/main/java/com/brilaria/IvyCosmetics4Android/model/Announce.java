/*
 * Stores an announcement as a Realm model, and Gson fills sentAt from the JSON key sent_at. Each
 * public accessor goes through a realmGet$ or realmSet$ method instead of touching the field
 * directly. A Realm-generated proxy subclass can override those methods to send reads and writes
 * to the database. Marking as read and deleting only change fields: read() sets a flag and
 * remove() stamps a deletion time, so the object stays in place.
 */
package com.brilaria.IvyCosmetics4Android.model;

import com.google.gson.annotations.SerializedName;

import io.realm.AnnounceRealmProxyInterface;
import io.realm.RealmModel;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;

public class Announce implements RealmModel, AnnounceRealmProxyInterface {
	public String id;

    // 作成日
    private Date date;

	private String to;

	private String from;

    public String message;

	@SerializedName("sent_at")
	private Date sentAt;

	private String category;

	/**
	 * Read flag kept as an int: zero means unread and any other value means read; read() always
	 * writes 1.
	 */
	public int read;

	// 0: 普通, 0 < : 重要
	private int priority;

	// 削除日（論理削除日）
	private Date softDeletedAt;

	/**
	 * When Realm creates this object as a managed proxy, the object context has to be injected
	 * before any accessor is used.
	 */
	public Announce() {
		if (this instanceof RealmObjectProxy) {
			((RealmObjectProxy) this).realm$injectObjectContext();
		}
	}

	public String getId() {
		return realmGet$id();
	}

	public void setId(String _id) {
		realmSet$id(_id);
	}

	public Date getDate() {
		return realmGet$date();
	}

	public void setDate(Date _date) {
		realmSet$date(_date);
	}

    public boolean isImportant() {
		return realmGet$priority() > 0;
	}

	public void read() {
		realmSet$read(1);
	}

	/**
	 * Logical delete: writes the current time into softDeletedAt and keeps the object stored;
	 * calling it again overwrites the earlier time.
	 */
	public void remove() {
		realmSet$softDeletedAt(new Date());
	}

	public boolean isRead() {
		return realmGet$read() != 0;
	}

	public String getCategory() {
		return realmGet$category();
	}

	public String getMessage() {
		return realmGet$message();
	}

	public int getPriority() {
		return realmGet$priority();
	}

	public Date getSoftDeletedAt() {
		return realmGet$softDeletedAt();
	}

	@Override
	public String realmGet$category() {
		return category;
	}

	@Override
	public Date realmGet$date() {
		return date;
	}

	@Override
	public String realmGet$from() {
		return from;
	}

	@Override
	public String realmGet$id() {
		return id;
	}

	@Override
	public String realmGet$message() {
		return message;
	}

	@Override
	public int realmGet$priority() {
		return priority;
	}

	@Override
	public int realmGet$read() {
		return read;
	}

	@Override
	public Date realmGet$sentAt() {
		return sentAt;
	}

	@Override
	public Date realmGet$softDeletedAt() {
		return softDeletedAt;
	}

	@Override
	public String realmGet$to() {
		return to;
	}

	@Override
	public void realmSet$category(String category) {
		this.category = category;
	}

	@Override
	public void realmSet$date(Date date) {
		this.date = date;
	}

	@Override
	public void realmSet$from(String from) {
		this.from = from;
	}

	@Override
	public void realmSet$id(String id) {
		this.id = id;
	}

	@Override
	public void realmSet$message(String message) {
		this.message = message;
	}

	@Override
	public void realmSet$priority(int priority) {
		this.priority = priority;
	}

	@Override
	public void realmSet$read(int read) {
		this.read = read;
	}

	@Override
	public void realmSet$sentAt(Date sentAt) {
		this.sentAt = sentAt;
	}

	@Override
	public void realmSet$softDeletedAt(Date softDeletedAt) {
		this.softDeletedAt = softDeletedAt;
	}

	@Override
	public void realmSet$to(String to) {
		this.to = to;
	}
}
