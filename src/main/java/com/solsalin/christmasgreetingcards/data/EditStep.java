/*
 * Records a single edit: the kind of step (add, remove or change), the kind of element it touched,
 * and that element before and after. Both objects are untyped, so callers must cast them according
 * to the object type.
 */
package com.solsalin.christmasgreetingcards.data;

public class EditStep {
    private ObjectType objectType;
    private StepType stepType;
    private Object oldObject;
    private Object newObject;

    /**
     * The step type comes first in the arguments, then the object type, while the fields list them
     * the other way round.
     */
    public EditStep(StepType stepType, ObjectType type, Object oldObj, Object newObj) {
        this.oldObject = oldObj;
        this.newObject = newObj;
        this.stepType = stepType;
        this.objectType = type;
    }

	public Object getNewObject() {
		return newObject;
	}

	public ObjectType getObjectType() {
		return objectType;
	}
	
	public Object getOldObject() {
		return oldObject;
	}
	
	public StepType getStepType() {
		return stepType;
	}
	
	public void setNewObject(Object newObject) {
		this.newObject = newObject;
	}
	
	public void setObjectType(ObjectType objectType) {
		this.objectType = objectType;
	}
	
	public void setOldObject(Object oldObject) {
		this.oldObject = oldObject;
	}
	
	public void setStepType(StepType stepType) {
		this.stepType = stepType;
	}

	public enum ObjectType {
        TextArt, ClipArt, ZoomImage
    }

    public enum StepType {
        ADD, REMOVE, CHANGE
    }


}
