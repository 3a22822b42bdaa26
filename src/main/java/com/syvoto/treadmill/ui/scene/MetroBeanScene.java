/*
 * Holds one scene tile's background value and title, and forwards a click to the callback given at
 * construction; onClick does nothing when that callback is null.
 */
package com.syvoto.treadmill.ui.scene;

public class MetroBeanScene {
    public  interface  BeanCallback{
        public void onClick();
    }
    private int background;
    /**
     * The only constructor always replaces this initial title.
     */
    private String Name="运动距离：米";
    private BeanCallback mCallBackonClick;

    public MetroBeanScene(int backgroundColor, String title ,BeanCallback callback) {
        this.background = backgroundColor;
        this.Name = title;
        this.mCallBackonClick = callback;
    }

    public int getBackground() {
        return background;
    }

    public void setBackgroundColor(int background) {
        this.background = background;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }
    public void onClick(){
        if(mCallBackonClick!=null){
            mCallBackonClick.onClick();
        }
    }
}
