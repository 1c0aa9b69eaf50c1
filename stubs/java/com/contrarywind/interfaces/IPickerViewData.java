// Stand-in for Android-PickerView's (contrarywind) picker item interface, which no registry here
// serves: the text a wheel picker shows for one entry.
package com.contrarywind.interfaces;

public interface IPickerViewData {
    String getPickerViewText();
}
