/*
 * Picks the preview template class for a container from its runtime type, and passes the container
 * and context to that template's constructor. The tests run top to bottom and the first instanceof
 * match wins, so a subtype must come before any of its supertypes in this chain. Anything
 * unmatched, null included, gets the base preview template.
 */
package com.alsator.template.view.selectors;

import android.content.Context;

import com.alsator.template.valueObjects.ContainerBase;
import com.alsator.template.valueObjects.ContainerFormCheckboxes;
import com.alsator.template.valueObjects.ContainerFormDropdown;
import com.alsator.template.valueObjects.ContainerFormInput;
import com.alsator.template.valueObjects.ContainerFormPhoto;
import com.alsator.template.valueObjects.ContainerQRCode;
import com.alsator.template.view.templates.ContainerPreviewBaseTemplate;
import com.alsator.template.view.templates.ContainerPreviewFormCheckboxesTemplate;
import com.alsator.template.view.templates.ContainerPreviewFormDropdownTemplate;
import com.alsator.template.view.templates.ContainerPreviewFormInputTemplate;
import com.alsator.template.view.templates.ContainerPreviewFormPhotoTemplate;
import com.alsator.template.view.templates.ContainerPreviewQRCodeTemplate;

public class ContainerPreviewTemplateSelector
{
	public static ContainerPreviewBaseTemplate selectTemplateForContainer(ContainerBase container, Context context)
	{
		if (container instanceof ContainerFormPhoto)
		{
			return new ContainerPreviewFormPhotoTemplate(container, context);
		}
		else if (container instanceof ContainerFormCheckboxes)
		{
			return new ContainerPreviewFormCheckboxesTemplate(container, context);
		}
		else if (container instanceof ContainerFormDropdown)
		{
			return new ContainerPreviewFormDropdownTemplate(container, context);
		}
		else if (container instanceof ContainerQRCode)
		{
			return new ContainerPreviewQRCodeTemplate(container, context);
		}
		else if (container instanceof ContainerFormInput)
		{
			return new ContainerPreviewFormInputTemplate(container, context);
		}
		
		// Reached by any container matching none of the tests above, including null, since
		// instanceof is false for null.
		return new ContainerPreviewBaseTemplate(container, context);
	}
}
