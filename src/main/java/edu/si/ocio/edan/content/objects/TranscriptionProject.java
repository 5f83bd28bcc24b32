/*
 * Holds one transcription project's identity and display settings, along with counts of users,
 * submissions and assets at each stage. Every member is a plain getter or setter over a private
 * field, so the counts are only what callers store: nothing here derives, sums or checks them.
 * Strings default to null except projectDescription and projectSummary, which start empty, and
 * ints default to 0.
 */
package edu.si.ocio.edan.content.objects;

public class TranscriptionProject {
	/**
	 * An int id, unlike the String projectId in TranscriptionAssetProject.
	 */
	private int projectId;
	private String projectName;
	private String projectOwner;
    private String projectMetadata;
	private String projectImage;
	/**
	 * The date is stored as a String with no parsing or format check.
	 */
	private String projectDate;
	/**
	 * assetCount and the four per-stage counts are independent fields, and nothing keeps
	 * assetsCompleted, for example, at or below assetCount, so callers must set each one
	 * consistently.
	 */
	private int assetCount;
	private int projectUsers;
	private int projectSubmits;
	private int assetsCompleted;
	private int assetsInReview;
	private int assetsTranscribed;
	private int assetsApproved;
	private int projectDisplay;
    /**
     * A separate int from projectDisplay; the two are set and read independently.
     */
    private int projectDisplayType;
	private int projectStatus;

    public int getProjectDisplayType() {
        return projectDisplayType;
    }

    public void setProjectDisplayType(int projectDisplayType) {
        this.projectDisplayType = projectDisplayType;
    }

    public String getProjectSummary() {
        return projectSummary;
    }

    public void setProjectSummary(String projectSummary) {
        this.projectSummary = projectSummary;
    }

    public String getProjectMetadata() {
        return projectMetadata;
    }

    public void setProjectMetadata(String projectMetadata) {
        this.projectMetadata = projectMetadata;
    }

    public int getAssetsCompleted() {
        return assetsCompleted;
    }

    public void setAssetsCompleted(int assetsCompleted) {
        this.assetsCompleted = assetsCompleted;
    }

    public String getProjectDescription() {
        return projectDescription;
    }

    public void setProjectDescription(String projectDescription) {
        this.projectDescription = projectDescription;
    }

    /**
     * Returns 0 when no parent id has been set, because the field is a primitive int.
     */
    public int getProjectParentId() {
        return projectParentId;
    }

    public void setProjectParentId(int projectParentId) {
        this.projectParentId = projectParentId;
    }

    public int getProjectDisplay() {
		return projectDisplay;
	}
	public void setProjectDisplay(int projectDisplay) {
		this.projectDisplay = projectDisplay;
	}
	public int getProjectStatus() {
		return projectStatus;
	}
	public void setProjectStatus(int projectStatus) {
		this.projectStatus = projectStatus;
	}
	public int getProjectId() {
		return projectId;
	}
	public void setProjectId(int projectId) {
		this.projectId = projectId;
	}
	public String getProjectName() {
		return projectName;
	}
	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}
	public String getProjectOwner() {
		return projectOwner;
	}
	public void setProjectOwner(String projectOwner) {
		this.projectOwner = projectOwner;
	}
	public String getProjectDate() {
		return projectDate;
	}
	public void setProjectDate(String projectDate) {
		this.projectDate = projectDate;
	}
	public String getProjectImage() {
		return projectImage;
	}
	public void setProjectImage(String projectImage) {
		this.projectImage = projectImage;
	}
	public int getAssetCount() {
		return assetCount;
	}
	public void setAssetCount(int assetCount) {
		this.assetCount = assetCount;
	}
	public int getProjectUsers() {
		return projectUsers;
	}
	public void setProjectUsers(int projectUsers) {
		this.projectUsers = projectUsers;
	}
	public int getProjectSubmits() {
		return projectSubmits;
	}
	public void setProjectSubmits(int projectSubmits) {
		this.projectSubmits = projectSubmits;
	}
	public int getAssetsInReview() {
		return assetsInReview;
	}
	public void setAssetsInReview(int assetsInReview) {
		this.assetsInReview = assetsInReview;
	}
	public int getAssetsTranscribed() {
		return assetsTranscribed;
	}
	public void setAssetsTranscribed(int assetsTranscribed) {
		this.assetsTranscribed = assetsTranscribed;
	}
	public int getAssetsApproved() {
		return assetsApproved;
	}
	public void setAssetsApproved(int assetsApproved) {
		this.assetsApproved = assetsApproved;
	}
	
	/**
	 * These two start as empty strings, so their getters return "" rather than null before any
	 * set; a setter given null still stores null.
	 */
	private String projectDescription = "";
    private String projectSummary = "";
    private int projectParentId;
    /**
     * Unlike the two fields above, this starts as null.
     */
    private String projectPdfLink;

    public String getProjectPdfLink() {
        return projectPdfLink;
    }

    public void setProjectPdfLink(String projectPdfLink) {
        this.projectPdfLink = projectPdfLink;
    }

}
