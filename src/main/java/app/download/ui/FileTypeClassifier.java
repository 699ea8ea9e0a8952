/*
 * Maps a file name or extension fragment to its extension and one of five categories by suffix
 * match. It returns a two-element array of extension and category, or null when nothing matches.
 */
package app.download.ui;

/**
 * File type classifier
 */
public class FileTypeClassifier {
    public final String[] audio = new String[]{"mp3", "m4a", "mid", "midi", "mpa", "ogg", "wav", "wma", "wpl"};
    public final String[] video = new String[]{"3gp2", "3gp", "avi", "flv", "m4v", "mkv", "h264", "mov", "mp4",
        "mpg", "rm", "swf", "vob", "wmv", "mp4", "webm", "viv"};
    public final String[] text = new String[]{"doc", "odt", "rtf", "txt", "tex", "wpd", "srt", "java", "html",
        "pdf"};
    public final String[] archive = new String[]{"7z", "arj", "deb", "pkg", "rar", "rpm", "tar.gz", "z", "zip"};
    public final String[] image = new String[]{"ai", "bmp", "gif", "ico", "jpeg", "jpg", "png", "ps", "psd",
        "svg", "tif", "tiff"};
    /**
     * Groups are tried in the order audio, video, image, archive, text, each in array order, and
     * the first endsWith hit wins. No dot is required, so "report.gz" gives {"z", "Archive"}.
     * Matching is case-sensitive, so "SONG.MP3" gives null, and a null argument throws
     * NullPointerException.
     */
    public String[] classifyFile(String dotExtensionFragment){
         //return type of file
         for(String extension : audio){
             if(dotExtensionFragment.endsWith(extension)){
                 return new String[]{extension, "Audio"};
             }
         }

        for(String extension : video){
            if(dotExtensionFragment.endsWith(extension)){
                return new String[]{extension, "Video"};
            }
        }

        for(String extension : image){
            if(dotExtensionFragment.endsWith(extension)){
                return new String[]{extension, "Image"};
            }
        }

        for(String extension : archive){
            if(dotExtensionFragment.endsWith(extension)){
                return new String[]{extension, "Archive"};
            }
        }

        for(String extension : text){
            if(dotExtensionFragment.endsWith(extension)){
                return new String[]{extension, "Text"};
            }
        }

        //none found
        return null;
    }
}
