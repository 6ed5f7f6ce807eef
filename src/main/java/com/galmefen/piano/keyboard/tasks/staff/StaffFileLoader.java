/*
 * Parses a MusicXML file as a Callable, so the work can run on whatever executor calls it. The
 * file is opened, and the stream, scale and note style go to a MusicXmlParser. After its parse
 * runs, the parser itself is returned as the result.
 */
package com.galmefen.piano.keyboard.tasks.staff;

import app.staff.MusicXmlParser;

import com.galmefen.piano.keyboard.staff.NoteStyle;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public final class StaffFileLoader implements Callable {
    public final File file;
    public final float scale;
    public final NoteStyle noteStyle;

    public StaffFileLoader(File file, float f, NoteStyle noteStyle) {
        this.file = file;
        this.scale = f;
        this.noteStyle = noteStyle;
    }

    /**
     * Failures to open or parse the file propagate to the caller of call.
     */
    @Override
    public Object call() throws IOException, ParserConfigurationException, SAXException {
        File file = this.file;
        float f = this.scale;
        NoteStyle noteStyle = this.noteStyle;
        // The stream is closed as soon as call returns or throws, so all reading has to finish
        // inside parse.
        try (FileInputStream fileInputStream = new FileInputStream(file)) {
            MusicXmlParser musicXmlParser = new MusicXmlParser(fileInputStream, f, noteStyle);
            musicXmlParser.parse();
            return musicXmlParser;
        }
    }
}
