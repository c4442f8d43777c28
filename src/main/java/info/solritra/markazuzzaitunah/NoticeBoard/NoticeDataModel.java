package info.solritra.markazuzzaitunah.NoticeBoard;

/**
 * One notice. The description is HTML, file is a path relative to "storage/" (null when there is
 * no attachment), and created_at is a timestamp such as "2024-03-07T10:15:30.123456Z".
 */
public class NoticeDataModel {
    private String title;
    private String description;
    /**
     * Null means no attachment; otherwise it still needs the storage/ prefix.
     */
    private String file;
    private String created_at;

    public String getTitle() { return title; }

    public String getDescription() { return description; }

    public String getFile() { return file; }

    /**
     * Returns the server's string unparsed.
     */
    public String getCreated_at() { return created_at; }
}
