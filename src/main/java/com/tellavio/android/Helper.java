package com.tellavio.android;

public class Helper {
    /**
     * @param name De naam zoals die in de editor is ingevuld.
     * @return De voornaam: de tekst voor de eerste spatie, of de hele naam als er geen spatie is.
     */
    public static String getContactFirstName(String name) {
        int space = name.indexOf(' ');
        return space < 0 ? name : name.substring(0, space);
    }
}
