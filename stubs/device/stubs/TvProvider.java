/*
 * install registers a fresh provider and a proxy input-manager service. Queries, updates and
 * deletes all go through rows, which picks rows by the id segment and the channel parameter. Every
 * table draws ids from one shared counter, unlike separate database tables.
 */
package stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.IInterface;

import java.lang.reflect.Proxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowServiceManager;

/**
 * Stand-in for the TV's TV provider (authority android.media.tv): keeps the rows of its tables
 * (channel, preview_program, …) in memory as TvContract addresses them: a table, one row by id,
 * preview programs of one channel by the "channel" parameter. As the real provider does, it sets a
 * new channel's package_name to the caller's package and drops a channel's programs with it.
 * With it, the TV input manager's service, which records the channels asked to be browsable.
 */
public class TvProvider extends ContentProvider {
    public static final String AUTHORITY = "android.media.tv";

    private final Map<String, TreeMap<Long, ContentValues>> tables = new HashMap<>();
    private long nextId = 1;

    /** The channels whose browsable state was requested (TvContract.requestChannelBrowsable). */
    public static final List<Uri> browsableRequests = new CopyOnWriteArrayList<>();

    /** Registers a new, empty provider for the authority, and the TV input service, in this test's process. */
    public static TvProvider install() throws ClassNotFoundException {
        browsableRequests.clear();
        Class<? extends IInterface> service = Class.forName("android.media.tv.ITvInputManager").asSubclass(IInterface.class);
        // Every other input-manager call does nothing and returns an empty list, false, zero or
        // null, unlike the platform service.
        Object inputManager = Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service}, (proxy, method, args) -> {
            if (method.getName().equals("requestChannelBrowsable")) browsableRequests.add((Uri) args[0]);
            Class<?> type = method.getReturnType();
            if (type == List.class) return new ArrayList<>();
            if (type == boolean.class) return false;
            if (type == int.class) return 0;
            if (type == long.class) return 0L;
            return null;
        });
        ShadowServiceManager.addBinderService(Context.TV_INPUT_SERVICE, service, (IInterface) inputManager);
        return Robolectric.setupContentProvider(TvProvider.class, AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private TreeMap<Long, ContentValues> table(Uri uri) {
        return tables.computeIfAbsent(uri.getPathSegments().get(0), name -> new TreeMap<>());
    }

    private static Long id(Uri uri) {
        List<String> segments = uri.getPathSegments();
        return segments.size() > 1 ? Long.valueOf(segments.get(1)) : null;
    }

    /** The rows the URI names, in id order. */
    private synchronized List<ContentValues> rows(Uri uri, String selection) {
        // A selection throws here, and sortOrder and selectionArgs go unused, where the real
        // provider applies them.
        if (selection != null) throw new UnsupportedOperationException("selection: " + selection);
        Long id = id(uri);
        String channel = uri.getQueryParameter("channel");
        List<ContentValues> rows = new ArrayList<>();
        for (ContentValues row : table(uri).values()) {
            if (id != null && row.getAsLong("_id").longValue() != id) continue;
            if (channel != null && !channel.equals(row.getAsString("channel_id"))) continue;
            rows.add(row);
        }
        return rows;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<ContentValues> rows = rows(uri, selection);
        String[] columns = projection;
        if (columns == null) {
            LinkedHashSet<String> all = new LinkedHashSet<>();
            for (ContentValues row : rows) all.addAll(row.keySet());
            columns = all.toArray(new String[0]);
        }
        MatrixCursor cursor = new MatrixCursor(columns);
        for (ContentValues row : rows) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) values[i] = row.get(columns[i]);
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        long id = nextId++;
        row.put("_id", id);
        if (uri.getPathSegments().get(0).equals("channel")) row.put("package_name", getContext().getPackageName());
        table(uri).put(id, row);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<ContentValues> rows = rows(uri, selection);
        for (ContentValues row : rows) {
            row.putAll(values);
        }
        return rows.size();
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        List<ContentValues> rows = rows(uri, selection);
        for (ContentValues row : rows) {
            long id = row.getAsLong("_id");
            table(uri).remove(id);
            if (uri.getPathSegments().get(0).equals("channel")) {
                tables.getOrDefault("preview_program", new TreeMap<>()).values()
                        .removeIf(program -> program.getAsLong("channel_id") == id);
            }
        }
        return rows.size();
    }
}
