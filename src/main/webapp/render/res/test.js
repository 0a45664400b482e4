CAF.renderTest=1;
