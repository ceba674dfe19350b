/*
 * Supplies a JavaBeans property editor whose custom editor is this panel: a label from the shared
 * resource bundle beside a masked password field. The value lives in two places, the field and the
 * cached password string. setValue writes both, getValue refreshes the cache from the field, and
 * getAsText returns only the cache. Each setValue call notifies the listeners held by the
 * PropertyChangeSupport.
 */
package com.novell.beans.idirutil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Panel;
import java.beans.PropertyChangeSupport;
import java.beans.PropertyEditor;
import java.util.PropertyResourceBundle;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

/**
 * PasswordEditor is a custom editor for the bean properties
 * of type password. It shows a single password field that
 * masks all the symbols.
 *
 */

public class PasswordEditor extends Panel implements PropertyEditor {
    
    private int THE_WIDTH=300;
    private int THE_HEIGHT=60;

    private JPasswordField pfield;
    
    private String password;
    private static PropertyResourceBundle res = null;
    private static String resbName = "com.novell.beans.idirutil.NWIDirAuthentication";
  
    
    
    private PropertyChangeSupport support = new PropertyChangeSupport(this);
    
    public PasswordEditor() {
                
        try {
            // A load failure is swallowed, leaving res null.
            res = LoadResourceBundle.getInstance();          
        }
        catch (NWBeanException e) {
        }
        
        // Absolute positioning: the inner panel sits at fixed bounds inside the 300 by 60
        // preferred size.
        setLayout(null);
       
        
        JPanel p = new JPanel();
        p.setBounds(8,10,280,40);
        p.setLayout(new FlowLayout(FlowLayout.LEFT)); 
        p.setBackground(Color.lightGray);
        p.add(new JLabel(res.getString("PASSWORD_SCREEN")));
        pfield = new JPasswordField();
        pfield.setEchoChar('*');
        pfield.setPreferredSize(new Dimension(200,20));
        p.add(pfield);
        add(p);        
    }  
        
    //------------- PropertyEditor access methods --------------------------------------
    
    public void setAsText(java.lang.String text) throws java.lang.IllegalArgumentException 
    {
        try {
            setValue(text);
        } catch (Exception ex) {
        }
    }
    
    public java.lang.String getAsText() {
        // Returns the cached value, which lags behind the field until getValue, setValue or keyUp
        // refreshes it.
        return password;
    }
    
    public java.lang.String getJavaInitializationString() {
        return "";
    }
    
    public java.lang.String[] getTags() {
        return (null);
    }
    
    public void setValue(Object value) {
        if(value instanceof String) {
            password= (String) value;
            pfield.setText((String) value);
        }
        // Fires with an empty property name and null old and new values; PropertyChangeSupport
        // still delivers it because it only skips equal non-null values, so listeners must call
        // getValue to read the result.
        support.firePropertyChange("",null,null);
    }
    
    
    public Object getValue() {
        char pwd[] = pfield.getPassword(); 
        // Overwrites the cache with the field's current characters, so later getAsText calls see
        // the typed text.
        password = new String(pwd);
        return password;
    }
    
    public java.awt.Dimension getPreferredSize() {
        return new Dimension(THE_WIDTH,THE_HEIGHT);
    }
    
    public boolean supportsCustomEditor() {
        return true;
    }
    
    public java.awt.Component getCustomEditor() {
        return this;
    }
    
    public boolean isPaintable() {
        return true;
    }
    
    public void paintValue(java.awt.Graphics gfx, java.awt.Rectangle box) {    }
    
    public void addPropertyChangeListener(java.beans.PropertyChangeListener listener) {
        
        support.addPropertyChangeListener(listener);
    }
    
    public void removePropertyChangeListener(java.beans.PropertyChangeListener listener) {
        support.removePropertyChangeListener(listener);
    }
    

    public boolean keyUp(Event e, int key) {
        try {
            // Routes the field text through setAsText, which writes the same text back into the
            // field and fires a change, so listeners hear of each key release.
            setAsText(new String(pfield.getPassword()));
        }catch (IllegalArgumentException ee) {
            
            
        }     
        // Returning false leaves the event unhandled in the AWT 1.0 event model.
        return false;
    }                  
                
}
