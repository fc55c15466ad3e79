package com.tellavio.android;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Date;

/**
 * De databaseklasse die zorgt dat eigendommen wel of niet opgeslagen worden.
 */

public class Database extends SQLiteOpenHelper {
    /**
     * Konstruktor van de databaseklasse.
     */
    public Database() {
        // Opens "Owy.db" at schema version 1 through the application context, so callers need no
        // Context to construct it.
        super(OwyApp.getAppContext(), "Owy.db", null, 1);
    }

    /**
     * Wanneer de database nog niet bestaat, maak hem dan.
     * @param db
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order matters: getOwies and getOwie read columns by index 0 to 5. "since" holds
        // Date.getTime() milliseconds and "isdark" holds 1 or 0.
        db.execSQL("CREATE TABLE things (ID INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, ower TEXT, since INTEGER," +
                " image TEXT, isdark INTEGER)");
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Voeg de Owy toe aan de database, of werk hem bij als hij al bestaat.
     * @param owy De Owy die toegevoegd moet worden.
     * @return Het ID van de nieuwe Owy, of het aantal bijgewerkte rijen als de Owy al bestond.
     */
    public long addOwy(Owy owy) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("title", owy.title);
        values.put("ower", owy.ower);
        values.put("since", owy.since.getTime());
        values.put("image", owy.image);
        values.put("isdark", owy.isDark ? 1 : 0);
        // Updates the row whose ID equals owy.id if one exists, otherwise inserts a new row with
        // an AUTOINCREMENT ID. The result is either the new row ID or the updated-row count (1),
        // so callers cannot tell the two cases apart.
        return checkOwy(owy) ? db.update("things", values, "ID=?", new String[]{String.valueOf(owy.id)})
                : db.insert("things", null, values);
    }

    /**
     * Verwijder de Owy uit de database
     *
     * @param owy De Owy die verwijderd moet worden.
     */
    public void deleteOwy(Owy owy) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("things", "ID=?", new String[]{String.valueOf(owy.id)});
    }

    /**
     * Haalt alle Owies uit de database.
     * @return een ArrayList van Owies.
     */
    public ArrayList<Owy> getOwies() {
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<Owy> owies = new ArrayList<>();
        Cursor raw = db.rawQuery("SELECT * FROM things", null);
        while (raw.moveToNext()) {
            // Positional reads follow the CREATE TABLE order. isDark is true only when the stored
            // value is exactly 1.
            owies.add(new Owy(raw.getLong(0), raw.getString(1), raw.getString(2), new Date(raw.getLong(3)),
                    raw.getString(4), raw.getInt(5) == 1));
        }
        raw.close();
        return owies;
    }
    /**
     * Haald een specifieke owy op uit de database met zijn ID.
     *
     * @param id het ID van de Owy.
     * @return De Owy die opgehaald is. Als een Owy niet gevonden is, wordt die null geretourneerd.
     */
    public Owy getOwie(long id) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor raw = db.rawQuery("SELECT * FROM things WHERE ID=?", new String[]{String.valueOf(id)});
        // ID is the primary key, so at most one row can match. No match yields null.
        Owy owy = null;
        if (raw.moveToFirst()) {
            owy = new Owy(raw.getLong(0), raw.getString(1), raw.getString(2), new Date(raw.getLong(3)),
                    raw.getString(4), raw.getInt(5) == 1);
        }
        raw.close();
        return owy;
    }

    /**
     * Controleer of de Owy bestaat in de database.
     * @param owy De Owy die gecontroleerd moet worden.
     * @return True als de Owy al bestaat in de database. False als dat niet het geval is.
     */
    public boolean checkOwy(Owy owy) {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = db.rawQuery("SELECT * FROM things WHERE ID=?", new String[]{String.valueOf(owy.id)});
        // Any row with this ID counts as existing. Only the ID is compared, not the other fields.
        boolean exists = c.getCount() > 0;
        c.close();
        return exists;
    }
}
