/*
 * Carries project values (owner, name, id, display flag) alongside asset values (name, image,
 * status, metadata and transcript text). Every member is a plain accessor over a private field,
 * with no validation or conversion. Strings read as null and ints as 0 until set.
 */
package edu.si.ocio.edan.content.objects;

public class TranscriptionAssetProject {

    private String projectOwner;
    private String projectName;
    /**
     * projectId is a String here, while TranscriptionProject holds its projectId as an int, so
     * moving an id between the two needs an explicit conversion.
     */
    private String projectId;
    private String assetName;
    /**
     * projectDisplay and assetStatus are ints with no range check.
     */
    private int projectDisplay;
    private int assetStatus;
    private String assetImage;
    /**
     * metadata and transcriptData are kept as raw Strings; no structure is imposed on them here.
     */
    private String metadata;
	private String transcriptData;

    public String getTranscriptData() {
        return transcriptData;
    }

    public void setTranscriptData(String transcriptData) {
        this.transcriptData = transcriptData;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getAssetName() {
        return assetName;
    }

    public void setAssetName(String assetName) {
        this.assetName = assetName;
    }

    public String getMetadata() {
        return metadata;
    }

    public void setMetadata(String metadata) {
        this.metadata = metadata;
    }

    public String getAssetImage() {
        return assetImage;
    }

    public void setAssetImage(String assetImage) {
        this.assetImage = assetImage;
    }

    public String getProjectOwner() {
        return projectOwner;
    }

    public void setProjectOwner(String projectOwner) {
        this.projectOwner = projectOwner;
    }


    public int getProjectDisplay() {
        return projectDisplay;
    }

    public void setProjectDisplay(int projectDisplay) {
        this.projectDisplay = projectDisplay;
    }

    public int getAssetStatus() {
        return assetStatus;
    }

    public void setAssetStatus(int assetStatus) {
        this.assetStatus = assetStatus;
    }

}
