package info.solritra.markazuzzaitunah.Teacher.VirtualDiary;

/**
 * Reply to a stored diary entry. success stays null when the key is absent, which the form treats
 * as a failure.
 */
public class TeacherStoreVirtualDiaryResponse {
    private Boolean success;

    /**
     * Compare with Boolean.TRUE.equals; unboxing a null here throws NullPointerException.
     */
    public Boolean getSuccess() {
        return success;
    }
}
