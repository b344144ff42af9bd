/*
 * Holds one record of a nullable Long id and eight String values, each read and written through a
 * plain getter and setter with no checks, so any field may be null.
 */
package de.greenrobot.daoexample;

public class Note {
    /**
     * Boxed Long so an unset id stays null; the no-argument and one-argument constructors leave
     * every String field null.
     */
    private Long id;
    private String CoverPicture;
    private String PlotID;
    private String PlotTitle;
    private String SrcFile;
    private String QqVideoUrl;
    private String MusicFile;
    private String isPre;
    private String LableName;

    public String getLableName() {
        return LableName;
    }

    public void setLableName(String LableName) {
        this.LableName = LableName;
    }

    public String getIsPre() {
        return isPre;
    }

    public void setIsPre(String isPre) {
        this.isPre = isPre;
    }

    public String getMusicFile() {
        return MusicFile;
    }

    public void setMusicFile(String MusicFile) {
        this.MusicFile = MusicFile;
    }

    public String getQqVideoUrl() {
        return QqVideoUrl;
    }

    /**
     * The lowercase parameter differs from the field name, so the bare assignment reaches the
     * field; the same holds for the next four setters.
     */
    public void setQqVideoUrl(String qqVideoUrl) {
        QqVideoUrl = qqVideoUrl;
    }

    public String getSrcFile() {
        return SrcFile;
    }

    public void setSrcFile(String srcFile) {
        SrcFile = srcFile;
    }

    public String getCoverPicture() {
        return CoverPicture;
    }

    public void setCoverPicture(String coverPicture) {
        CoverPicture = coverPicture;
    }

    public String getPlotTitle() {
        return PlotTitle;
    }

    public void setPlotTitle(String plotTitle) {
        PlotTitle = plotTitle;
    }

    public String getPlotID() {
        return PlotID;
    }

    public void setPlotID(String plotID) {
        PlotID = plotID;
    }

    public Note() {
    }

    public Note(Long id) {
        this.id = id;
    }

    /**
     * Arguments come in an order unlike the field declarations: video URL, source file, cover,
     * title, plot ID, then music, isPre and label, so swapping two Strings still compiles.
     */
    public Note(Long id, String QqVideoUrl, String srcFile, String coverPicture, String plotTitle, String plotID, String MusicFile,String isPre,String LableName) {
        this.id = id;
        CoverPicture = coverPicture;
        PlotID = plotID;
        PlotTitle = plotTitle;
        SrcFile = srcFile;
        // Here the parameter shadows the field, so this. is required; without it the field would
        // stay null.
        this.QqVideoUrl = QqVideoUrl;
        this.MusicFile = MusicFile;
        this.isPre=isPre;
        this.LableName=LableName;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

}
