package com.zenlanor.muslim.view;

/**
 * A view whose text size AutofitHelper fits.
 */
public interface AutofitTarget
{
}
