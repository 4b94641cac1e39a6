/*
 * Lets a file chooser list only folders and text files.
 */
package welsalia;

import java.io.File;
import javax.swing.filechooser.FileFilter;

/*-------------------------------------------
   Filtro del selector: carpetas y ficheros .txt
---------------------------------------------*/
public class FilterFileTXT extends FileFilter
{
    @Override
    public boolean accept(File f)
    {
        // Folders always pass so the user can browse; the name is lower-cased first, so "DATA.TXT"
        // matches too.
        return f.isDirectory() || f.getName().toLowerCase().endsWith(".txt");
    }
    @Override
    public String getDescription()
    {
        return "Ficheros de texto (*.txt)";
    }
}
