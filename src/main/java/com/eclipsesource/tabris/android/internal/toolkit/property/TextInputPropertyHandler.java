/*
 * Applies and reads text-input properties on an EditText, layered over the inherited text-view
 * handling. Most settings live as bits in the view's input type, and each setter adds or clears
 * only its own flags, so reads check the same bits. The chosen keyboard name is kept in a view
 * tag, which lets the next keyboard change remove exactly the flags it added and lets get report
 * the name. Setting text mutes any registered modify listener during the change, and focus changes
 * also show or hide the soft keyboard.
 */
package com.eclipsesource.tabris.android.internal.toolkit.property;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.eclipsesource.tabris.android.R;
import com.eclipsesource.tabris.android.TabrisActivity;
import com.eclipsesource.tabris.android.internal.toolkit.util.ColorUtil;
import com.eclipsesource.tabris.android.internal.toolkit.view.ModifyListener;
import com.eclipsesource.tabris.client.core.ListenerRegistry;
import com.eclipsesource.tabris.client.core.model.Properties;
import com.eclipsesource.tabris.client.core.util.ParamCheck;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class TextInputPropertyHandler<T extends EditText> extends TextViewPropertyHandler<T> {

  private static final String TYPE_DEFAULT = "default";
  private static final String TYPE_PASSWORD = "password";
  private static final String TYPE_MULTILINE = "multiline";
  static final String KEYBOARD_NUMBER = "number";
  static final String KEYBOARD_EMAIL = "email";
  static final String KEYBOARD_URL = "url";
  static final String KEYBOARD_PHONE = "phone";
  static final String KEYBOARD_ASCII = "ascii";
  static final String KEYBOARD_DECIMAL = "decimal";
  static final String KEYBOARD_NUMBERSANDPUNCTUATION = "numbersAndPunctuation";

  /**
   * Map from keyboard names to input type flags. "decimal" and "numbersAndPunctuation" share one
   * value, so the tag keeps the name.
   */
  private HashMap<String, Integer> keyboardTypes;

  public TextInputPropertyHandler( TabrisActivity activity ) {
    super( activity );
    initKeyboardTypesMap();
  }

  private void initKeyboardTypesMap() {
    keyboardTypes = new HashMap<>();
    keyboardTypes.put( KEYBOARD_ASCII, InputType.TYPE_CLASS_TEXT );
    keyboardTypes.put( KEYBOARD_DECIMAL, InputType.TYPE_CLASS_NUMBER
                                         | InputType.TYPE_NUMBER_FLAG_DECIMAL );
    keyboardTypes.put( KEYBOARD_EMAIL, InputType.TYPE_CLASS_TEXT
                                       | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS );
    keyboardTypes.put( KEYBOARD_NUMBER, InputType.TYPE_CLASS_NUMBER );
    keyboardTypes.put( KEYBOARD_NUMBERSANDPUNCTUATION, InputType.TYPE_CLASS_NUMBER
                                                       | InputType.TYPE_NUMBER_FLAG_DECIMAL );
    keyboardTypes.put( KEYBOARD_PHONE, InputType.TYPE_CLASS_PHONE );
    keyboardTypes.put( KEYBOARD_URL, InputType.TYPE_CLASS_TEXT
                                     | InputType.TYPE_TEXT_VARIATION_URI );
  }

  @Override
  public void set( final T editText, Properties properties ) {
    ParamCheck.notNull( editText, EditText.class );
    ParamCheck.notNull( properties, Properties.class );
    // The base handler runs first, then keys are handled in the map's iteration order, so the
    // order of type, keyboard and the flag setters follows the map, not this switch.
    super.set( editText, properties );
    for( String propertyName : properties.getAll().keySet() ) {
      switch( propertyName ) {
        case "type":
          setType( editText, properties );
          break;
        case "editable":
          setEditable( editText, properties );
          break;
        case "maxChars":
          setMaxChars( editText, properties );
          break;
        case "keyboard":
          setKeyboard( editText, properties );
          break;
        case "autoCapitalize":
          setAutoCapitalize( editText, properties );
          break;
        case "autoCorrect":
          setAutoCorrect( editText, properties );
          break;
        case "focused":
          setFocused( editText, properties );
          break;
        default:
          break;
      }
    }
  }

  private void setFocused( final T editText, Properties properties ) {
    boolean focusTextInput = properties.getBoolean( "focused" );
    if( focusTextInput ) {
      setFocusAndShowKeyboard( editText );
    } else {
      removeFocusAndHideKeyboard( editText );
    }
  }

  private void setFocusAndShowKeyboard( final T editText ) {
    // Focus is requested at once, while showing the keyboard is posted through executeInUiThread
    // so it runs on the UI thread.
    editText.requestFocus();
    getWidgetToolkit().executeInUiThread( new Runnable() {
      @Override
      public void run() {
        InputMethodManager
          imm
          = (InputMethodManager)getActivity().getSystemService( Context.INPUT_METHOD_SERVICE );
        imm.showSoftInput( editText, InputMethodManager.SHOW_IMPLICIT );
      }
    } );
  }

  private void removeFocusAndHideKeyboard( T editText ) {
    // Nothing happens if the field is not focused, so false on an unfocused input neither hides
    // the keyboard nor changes focus.
    if( editText.hasFocus() ) {
      InputMethodManager
        imm
        = (InputMethodManager)getActivity().getSystemService( Context.INPUT_METHOD_SERVICE );
      imm.hideSoftInputFromWindow( editText.getWindowToken(), 0 );
      editText.clearFocus();
    }
  }

  private void setType( T editText, Properties properties ) {
    String type = properties.getString( "type" );
    switch( type ) {
      case TYPE_DEFAULT:
        // Default only switches to a single line; it leaves the input type and transformation that
        // an earlier password or multiline type set.
        editText.setSingleLine( true );
        break;
      case TYPE_PASSWORD:
        editText.setSingleLine( true );
        // setInputType replaces all flags, so keyboard, autoCorrect and autoCapitalize bits set
        // earlier are dropped; the characters are masked by the password transformation.
        editText.setInputType( InputType.TYPE_CLASS_TEXT
                               | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                               | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD );
        editText.setTransformationMethod( PasswordTransformationMethod.getInstance() );
        break;
      case TYPE_MULTILINE:
        editText.setSingleLine( false );
        // Also replaces the whole input type; getType later recognizes this case by the multi-line
        // flag.
        editText.setInputType( InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE );
        break;
      default:
        break;
    }
  }

  @Override
  public void setEnabled( final T editText, Properties properties ) {
    // Disabling also makes the field unfocusable and enabling makes it focusable again, overriding
    // an earlier editable value.
    Boolean enabled = properties.getBoolean( "enabled" );
    editText.setEnabled( enabled );
    setEditable( editText, enabled );
  }

  private void setEditable( T editText, Properties properties ) {
    setEditable( editText, properties.getBoolean( "editable" ) );
  }

  private void setEditable( T editText, boolean editable ) {
    // Editability is expressed only through focusability, which is what getEditable reads back.
    editText.setFocusable( editable );
    editText.setFocusableInTouchMode( editable );
  }

  private void setMaxChars( T editText, Properties properties ) {
    InputFilter.LengthFilter filter
      = new InputFilter.LengthFilter( properties.getInteger( "maxChars" ) );
    // The filter array is replaced, not extended, so exactly one LengthFilter remains, and
    // getMaxChars reads that single entry.
    editText.setFilters( new InputFilter[] { filter } );
  }

  private void setAutoCorrect( T editText, Properties properties ) {
    Boolean autoCorrect = properties.getBooleanSafe( "autoCorrect" );
    // True adds auto-correct and clears no-suggestions; false clears auto-correct and adds
    // no-suggestions.
    updateInputType( editText, autoCorrect, InputType.TYPE_TEXT_FLAG_AUTO_CORRECT );
    updateInputType( editText, !autoCorrect, InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS );
  }

  private void setAutoCapitalize( T editText, Properties properties ) {
    Boolean autoCapitalize = properties.getBooleanSafe( "autoCapitalize" );
    // Only cap-sentences is added or removed; the input class stays as it is.
    updateInputType( editText,
                     autoCapitalize,
                     InputType.TYPE_TEXT_FLAG_CAP_SENTENCES );
  }

  /**
   * Works on the current input type, so flags owned by other properties are kept.
   */
  private void updateInputType( T editText, boolean enabled, int flag ) {
    if( enabled ) {
      addInputType( editText, flag );
    } else {
      removeInputType( editText, flag );
    }
  }

  private void setKeyboard( T editText, Properties properties ) {
    // The previous keyboard's flags are cleared first, using the name stored in the tag, and a
    // known keyboard replaces the input class. An unknown name leaves no keyboard flags set and
    // clears the tag.
    ejectKeyboardTypeFlag( editText );
    String keyboard = properties.getString( "keyboard" );
    Integer newKeyboardFlag = keyboardTypes.get( keyboard );
    editText.setTag( R.id.text_input_keyboard, newKeyboardFlag == null ? null : keyboard );
    if( newKeyboardFlag != null ) {
      // Without this mask the class bits would combine: text (1) plus number (2) gives 3, which is
      // the phone class.
      removeInputType( editText, InputType.TYPE_MASK_CLASS );
      addInputType( editText, newKeyboardFlag );
    }
  }

  private void ejectKeyboardTypeFlag( T editText ) {
    // The tag holds a keyboard name or null and is mapped back to its flags; if there was no
    // earlier keyboard, nothing is removed.
    Integer oldSetting = keyboardTypes.get( editText.getTag( R.id.text_input_keyboard ) );
    if( oldSetting != null ) {
      removeInputType( editText, oldSetting );
    }
  }

  private void removeInputType( T editText, int flag ) {
    int oldFlags = editText.getInputType();
    // Clears every bit of flag; for example, 0x4001 (text with cap-sentences) with 0x4000 removed
    // gives 0x0001.
    oldFlags &= ~flag;
    editText.setInputType( oldFlags );
  }

  private void addInputType( T editText, int flag ) {
    int oldFlags = editText.getInputType();
    oldFlags |= flag;
    editText.setInputType( oldFlags );
  }

  @Override
  public void setBackground( T editable, Properties properties ) {
    // The color list is handed to ColorUtil.applyBackgroundColorFilter instead of the inherited
    // handling, and an absent background leaves the view unchanged.
    if( properties.hasProperty( "background" ) ) {
      List<Integer> rgba = properties.getList( "background", Integer.class );
      ColorUtil.applyBackgroundColorFilter( editable, rgba );
    }
  }

  @Override
  protected void setText( T editable, Properties properties ) {
    String text = properties.getString( "text" );
    if( text != null ) {
      // The listener is found by this view's remote object id in the widget toolkit's listener
      // registry.
      String editableId = getActivity().getRemoteObject( editable ).getId();
      ListenerRegistry listenerRegistry = getWidgetToolkit().getListenerRegistry();
      ModifyListener modifyListener = listenerRegistry.findListener( editableId,
                                                                     ModifyListener.class );
      if( modifyListener != null ) {
        // The listener is disabled only around super.setText, so it does not react to this change,
        // and it is enabled again right after.
        modifyListener.setEnabled( false );
        super.setText( editable, properties );
        modifyListener.setEnabled( true );
      } else {
        super.setText( editable, properties );
      }
      // Moves the cursor to the end of the new text; for example, after setting "abc" the
      // selection is (3, 3).
      editable.setSelection( editable.getText().length() );
    }
  }

  @Override
  protected void setSelection( T editText, Properties properties ) {
    List<Integer> selection = properties.getList( "selection", Integer.class );
    if( selection != null ) {
      // Only a start and an end index are accepted; for example, [2, 5] selects the characters at
      // 2, 3 and 4.
      if( selection.size() != 2 ) {
        throw new IllegalArgumentException( "The text selection for an TextInput has to be a two"
                                            + " element list." );
      }
      editText.setSelection( selection.get( 0 ), selection.get( 1 ) );
    }
  }

  @Override
  public Object get( T editText, String property ) {
    ParamCheck.notNull( editText, EditText.class );
    ParamCheck.notNull( property, "property" );
    Object result;
    switch( property ) {
      case "editable":
        result = getEditable( editText );
        break;
      case "maxChars":
        result = getMaxChars( editText );
        break;
      case "autoCapitalize":
        result = getAutoCapitalize( editText );
        break;
      case "autoCorrect":
        result = getAutoCorrect( editText );
        break;
      case "type":
        result = getType( editText );
        break;
      case "keyboard":
        result = getKeyboard( editText );
        break;
      case "focused":
        result = getFocused( editText );
        break;
      default:
        result = super.get( editText, property );
        break;
    }
    return result;
  }

  private Object getAutoCorrect( T editText ) {
    return isFlagSet( editText.getInputType(), InputType.TYPE_TEXT_FLAG_AUTO_CORRECT );
  }

  private Object getAutoCapitalize( T editText ) {
    return isFlagSet( editText.getInputType(), InputType.TYPE_TEXT_FLAG_CAP_SENTENCES );
  }

  private Object getEditable( T editText ) {
    return editText.isFocusable();
  }

  private Object getType( T editText ) {
    Object result;
    // Password is detected by its transformation method, multiline by its flag, and anything else
    // reports default.
    if( editText.getTransformationMethod() instanceof PasswordTransformationMethod ) {
      result = TYPE_PASSWORD;
    } else {
      int currentInputType = editText.getInputType();
      if( isFlagSet( currentInputType, InputType.TYPE_TEXT_FLAG_MULTI_LINE ) ) {
        result = TYPE_MULTILINE;
      } else {
        result = TYPE_DEFAULT;
      }
    }
    return result;
  }

  private Object getKeyboard( T editText ) {
    // Returns the name stored by setKeyboard, or null if no keyboard or an unknown name was set.
    return editText.getTag( R.id.text_input_keyboard );
  }

  private Object getMaxChars( T editText ) {
    Object result;
    InputFilter[] inputFilters = editText.getFilters();
    // A single filter is read as the max length, and no filters or more than one report 0.
    if( inputFilters != null && inputFilters.length == 1 ) {
      result = ( (InputFilter.LengthFilter)inputFilters[0] ).getMax();
    } else {
      result = 0;
    }
    return result;
  }

  private Object getFocused( T editText ) {
    return editText.hasFocus();
  }

  @Override
  protected Object getSelection( T editText ) {
    // Returned as a two-element list [start, end], the same shape that setSelection accepts.
    return Arrays.asList( editText.getSelectionStart(), editText.getSelectionEnd() );
  }

  private boolean isFlagSet( int inputType, int flag ) {
    // Every bit of flag must be present, not just one of them.
    return ( inputType & flag ) == flag;
  }

}
